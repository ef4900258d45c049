/*
 * Recursive-descent parser for a BASIC-like language that emits code into a Generator as soon as
 * each construct is recognised, keeping one token of lookahead in token and tokenValue. parse
 * reads the first token, and then statementList, multiStatement and statement dispatch on that
 * token to one handler per statement kind. Jumps are emitted by genJump with a zero operand and
 * recorded in backPatchMap, and label addresses go into labelMap. Both maps belong to the
 * generator, which resolves them in backPatch only after the whole program parses. localVarMap is
 * non-null only while a def body is being parsed, and it selects local over global variable
 * access.
 */
package pico.orange.basic;

import java.util.HashMap;
import java.util.Map;

import pico.orange.basic.Error.Message;
import pico.orange.basic.ast.ArgNode;
import pico.orange.basic.ast.ArrayNode;
import pico.orange.basic.ast.CallNode;
import pico.orange.basic.ast.ExtNode;
import pico.orange.basic.ast.LocalArrayNode;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.StringVarNode;
import pico.orange.basic.ast.SvcNode;
import pico.orange.basic.function.AbstractFunction;
import pico.orange.basic.function.FunctionTable;
import pico.orange.basic.statement.AbstractStatement;
import pico.orange.basic.statement.MdataStatement;
import pico.orange.basic.statement.MdatawStatement;
import pico.orange.basic.statement.MstrStatement;
import pico.orange.basic.statement.StatementTable;

public class Parser {
	Generator generator; // ジェネレータ
	Lexer lexer; // 字句解析器
	/**
	 * Created by defStatement and set back to null when the body ends. Arguments map to offsets 3,
	 * 4, …, and locals declared with var map to 0, -1, ….
	 */
	Map<String, Short> localVarMap; // ローカル変数表

	private Expression expression;
	/**
	 * Filled only by externStatement; functionCall checks it before treating a name as a user
	 * function, so an extern name takes precedence over a def of the same name.
	 */
	private Map<String, Byte> externMap; // 関数とコードのマップ
	/**
	 * Both maps are the generator's own instances, so entries added here are the ones backPatch
	 * resolves.
	 */
	private Map<String, Short> labelMap; // ラベルとアドレスのマップ
	Map<Short, String> backPatchMap;
	/**
	 * Written only by constStatement; in this class it is read only to reject assignment to, or
	 * redefinition of, a constant.
	 */
	Map<String, Short> constMap;
	/**
	 * Counter behind getNewLabel; it is never reset, so generated names stay unique for the life
	 * of this parser.
	 */
	private int labelNo; // ラベル番号

	/**
	 * Static, so it is shared by all parsers; parse resets it to 0 and error overwrites it.
	 */
	private static int errorLine;
	Token token;
	TokenValue tokenValue;

	public Parser(Lexer lexer, Generator generator) {
		this.lexer = lexer;
		this.generator = generator;
		externMap = new HashMap<>();
		labelMap = generator.getLabelMap();
		backPatchMap = generator.getBackPatchMap();
		constMap = new HashMap<>();
		expression = new Expression(this);
	}

	public void parse() {
		Parser.errorLine = 0;
		try {
			nextToken();
			program();
		} catch (Exception e) {
			return;
		}
		// Runs only after the whole program parsed, when every label a jump may name has been
		// recorded.
		generator.backPatch();
	}

	public int getLineNumber() {
		return token.getLineNumber();
	}

	public TokenValue nextToken() {
		token = lexer.nextToken();
		tokenValue = token.getTokenValue();
		return tokenValue;
	}

	public TokenValue nextTokenLf() {
		// Line feeds are normally skipped by the lexer. This lets exactly one LF token through so
		// that return can tell whether an expression follows on the same line.
		lexer.setSkipLf(false);
		TokenValue tokenValue = nextToken();
		lexer.setSkipLf(true);
		return tokenValue;
	}

	/**
	 * Peeks n tokens ahead without changing token or tokenValue.
	 */
	public TokenValue lookToken(int n) {
		return lexer.lookToken(n).getTokenValue();
	}

	public TokenValue getTokenValue() {
		return tokenValue;
	}

	public String getStringValue() {
		return token.getStringValue();
	}

	public static int getErrorLine() {
		return errorLine;
	}

	public static void setErrorLine(int line) {
		errorLine = line;
	}

	public void error(Message message, String msg) {
		int line = token.getLineNumber();
		errorLine = line;
		Error.out(line, message, msg);
		// Throws so that no caller continues past a reported error; code after an error call in
		// the same branch is never reached.
		throw new RuntimeException(msg);
	}

	private void program() {
		// Null loop labels at top level make break and continue outside any loop report an error.
		statementList(null, null);
	}

	// statement_list
	// : ε
	// | multi_statement_list
	private void statementList(String labelContinue, String labelBreak) {
		while (tokenValue != TokenValue.EOF)
			multiStatement(labelContinue, labelBreak);
	}

	// multi_statement_list
	// : statement
	// | statement ':' multi_statement_list
	private void multiStatement(String labelContinue, String labelBreak) {
		// Runs statements separated by ':' and stops at the first statement not followed by a
		// colon, which leaves that token for the caller.
		while (tokenValue != TokenValue.EOF) {
			statement(labelContinue, labelBreak);
			if (tokenValue != TokenValue.COLON)
				break;
			nextToken();
		}
	}

	// statement
	// : 'return' [expression]
	// | 'if' expression 'then' multi_statement
	// | 'if' expression 'then' multi_statement 'else' multi_statement
	// | 'if' expression '{' statement_list '}'
	// | 'if' expression '{' statement_list '}' 'else' multi_statement
	// | 'while' expression statement_list 'wend'
	// | 'for' IDENT '=' expression 'to' expression ['step' expression] statement_list 'next'
	// | 'break'
	// | 'continue'
	// | 'def' IDENT '(' args ')' '{' statement_list '}'
	// | IDENT '(' args ')'
	// | IDENT '[' expression ']' '=' expression
	// | IDENT '=' expression
	// | 'alias'
	// | LABEL // IDENT ':'
	// | 'goto' LABEL
	// | 'var' IDENT
	private void statement(String labelContinue, String labelBreak) {
		// Taken before any token is consumed, so the generated code is tagged with the line on
		// which the statement starts.
		int lineNumber = getLineNumber();
		switch (tokenValue) {
		case LF:
			// Skip New Line
			break;
		case IDENT: {
			String label = token.getStringValue();
			String name = token.getStringValue();

			nextToken();
			// "name:" defines a label at the current code address, which earlier and later jumps
			// to it resolve against.
			if (tokenValue == TokenValue.COLON) {
				if (labelMap.containsKey(label)) {
					error(Message.DUPLICATE_LABEL, "ラベルがすでに使用されています。");
				}
				labelMap.put(label, generator.getPc());
				nextToken();
			} else if (tokenValue == TokenValue.EQUAL) {
				// 定数に代入された。
				if (constMap.containsKey(name)) {
					error(Message.SYNTAX_ERROR, "定数に代入できません。");
				}
				LValue lValue = new LValue(name);
				assignmentStatement(lValue);
			} else if (tokenValue == TokenValue.LPAR) {
				// A call used as a statement; the following INCSP keeps the returned value from
				// staying on the stack.
				Node node = functionCall(name, null);
				node.genCode(lineNumber, generator);
				generator.genCode(lineNumber, OpeCode.INCSP);
			} else if (tokenValue == TokenValue.LBRACKET) {
				// arry[expr] = expr
				nextToken();
				// The index expression is parsed here but its code is emitted later by the array
				// node, after the value's code.
				Node nodeL = expression();
				if (tokenValue != TokenValue.RBRACKET) {
					error(Message.SYNTAX_ERROR, "']'が必要です。");
				}
				nextToken();
				if (tokenValue != TokenValue.EQUAL) {
					error(Message.SYNTAX_ERROR, "'='が必要です。");
				}
				nextToken();
				Node node = expression();
				node.genCode(lineNumber, generator);
				// A name ending in ".w" selects APOKEW, for example a.w[10] = 100; any other name
				// selects APOKE.
				SvcNo svcNo = (name.endsWith(".w")) ? SvcNo.APOKEW : SvcNo.APOKE;
				// a[10] = 100
				// a.w[10] = 100
				// localArray?
				if (localVarMap != null && localVarMap.containsKey(name)) {
					short offset = localVarMap.get(name);
					node = new LocalArrayNode(name, offset, nodeL, svcNo);
				} else {
					node = new ArrayNode(name, nodeL, svcNo);
				}
				node.genCode(lineNumber, generator);
			} else {
				error(Message.SYNTAX_ERROR, "不正な文です。");
			}
			break;
		}
		case IF:
			ifStatement(labelContinue, labelBreak);
			break;
		case GOTO:
			gotoStatement();
			break;
		case RETURN:
			returnStatement();
			break;
		case FOR:
			forStatement();
			break;
		case NEXT:
			error(Message.NEXT_WITHOUT_FOR, "nextに対するforがありません。");
			break;
		case WHILE:
			whileStatement();
			break;
		case WEND:
			error(Message.WEND_WITHOUT_WHILE, "wendに対するwhileがありません。");
			break;
		case DEF:
			defStatement(labelContinue, labelBreak);
			break;
		case VAR:
			varStatement();
			break;
		case BREAK:
			breakStatement(labelBreak);
			break;
		case CONTINUE:
			continueStatement(labelContinue);
			break;
		case EXTERN:
			externStatement();
			break;
		case CONST:
			constStatement();
			break;
		case MSTRUCT:
			mstructStatement();
			break;
		case ALIAS:
			aliasStatement();
			break;
		default: {
			// Lookup order is: statement classes, then service statements without parentheses,
			// then function classes, then service functions that need '('. The first two leave the
			// switch before the INCSP.
			AbstractStatement statement = AbstractStatement.getStatementMap().get(tokenValue);
			if (statement != null) {
				statement.genCode(this, generator);
				break;
			}
			SvcNo svcNo = StatementTable.MAP.get(tokenValue);
			if (svcNo != null) {
				statementCall(svcNo);
				break;
			} else {
				AbstractFunction function = AbstractFunction.getFunctionMap().get(tokenValue);
				if (function != null) {
					Node node = function.genNode(this, generator);
					node.genCode(lineNumber, generator);
				} else {
					svcNo = FunctionTable.MAP.get(tokenValue);
					if (svcNo != null) {
						// 関数コール 関数名(引数)
						nextToken();
						if (tokenValue != TokenValue.LPAR) {
							error(Message.SYNTAX_ERROR, "'('が必要です。");
						}
						Node node = functionCall(null, svcNo);
						node.genCode(lineNumber, generator);
					} else {
						error(Message.SYNTAX_ERROR, "不正な文または関数です。");
					}
				}
			}
			// Reached only for function forms, whose result is dropped because it is used as a
			// statement.
			generator.genCode(lineNumber, OpeCode.INCSP);
		}
		}
	}

	/**
	 * 関数コールを行う。 functionName==null のときは、組込関数。 svcはシステムコール
	 */
	Node functionCall(String functionName, SvcNo svcNo) {
		// Expects the current token to be '('. Each new ArgNode wraps the previous one, so f(a, b)
		// builds ArgNode(b, ArgNode(a, null)) with the last argument at the head. Empty
		// parentheses leave argNode null.
		ArgNode argNode = null;
		nextToken();
		if (tokenValue != TokenValue.RPAR) {
			while (true) {
				argNode = new ArgNode(expression(), argNode);
				if (tokenValue != TokenValue.COMMA) {
					break;
				}
				nextToken();
			}
			if (tokenValue != TokenValue.RPAR) {
				error(Message.SYNTAX_ERROR, "')'が必要です。");
			}
			nextToken();
		} else {
			nextToken();
		}
		// A null name means a built-in service. Otherwise an extern number is tried first, and
		// then a user function whose address is resolved through backPatchMap.
		if (functionName == null) {
			return new SvcNode(svcNo, argNode);
		}
		Byte extNo = externMap.get(functionName);
		if (extNo != null) {
			return new ExtNode(extNo, argNode);
		}
		return new CallNode(functionName, argNode, backPatchMap);
	}

	private void statementCall(SvcNo svcNo) {
		int lineNumber = token.getLineNumber();
		ArgNode argNode = null;
		nextToken();
		// Arguments are comma-separated without parentheses. A service whose count is 0 reads none
		// and leaves the current token for the caller.
		if (svcNo.getCount() != 0) {
			while (tokenValue != TokenValue.EOF) {
				argNode = new ArgNode(expression(), argNode);
				if (tokenValue == TokenValue.COMMA) {
					nextToken();
				} else
					break;
			}
		}
		SvcNode svcNode = new SvcNode(svcNo, argNode);
		svcNode.genCode(lineNumber, generator);
	}

	/**
	 * Each field in the body stores the value from the GETMPTR service into a global named
	 * struct.field; for example, a field x in struct p uses variable "p.x". The do-while needs at
	 * least one field and ends when the token after a field's data is '}'.
	 */
	private void mstructStatement() {
		// mstruct IDENT {
		// IDENT (db|dw|ds|rb|rw) ...
		// }
		String structName;
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "構造体名が必要です。");
		}
		structName = token.getStringValue();
		nextToken();
		if (tokenValue != TokenValue.LBRACE) {
			error(Message.SYNTAX_ERROR, "'{'が必要です。");
		}
		nextToken();
		do {
			if (tokenValue != TokenValue.IDENT) {
				error(Message.SYNTAX_ERROR, "変数名が必要です。");
			}
			int lineNumber = getLineNumber();
			// オフセットを得る。
			generator.genSvcCode(lineNumber, SvcNo.GETMPTR);
			String name = structName + "." + token.getStringValue();
			short offset = generator.getVarOffset(lineNumber, name, false);
			generator.genVarCode(lineNumber, OpeCode.POPG, offset, name);
			// db/dw/ds/rb/rw
			nextToken();
			switch (tokenValue) {
			case DB: {
				MdataStatement st = new MdataStatement();
				st.genCode(this, generator);
				break;
			}
			// db, ds and dw hand parsing of their data to the statement classes; rb and rw take
			// one count expression and call MSKIP or MSKIPW.
			case DS: {
				MstrStatement st = new MstrStatement();
				st.genCode(this, generator);
				break;
			}
			case RB: {
				lineNumber = getLineNumber();
				nextToken();
				Node node = expression();
				node.genCode(lineNumber, generator);
				generator.genSvcCode(lineNumber, SvcNo.MSKIP);
				break;
			}
			case DW: {
				MdatawStatement st = new MdatawStatement();
				st.genCode(this, generator);
				break;
			}
			case RW: {
				lineNumber = getLineNumber();
				nextToken();
				Node node = expression();
				node.genCode(lineNumber, generator);
				generator.genSvcCode(lineNumber, SvcNo.MSKIPW);
				break;
			}
			default:
				error(Message.SYNTAX_ERROR, "db, dw, ds, rb, rwのいずれかが必要です。");
				break;
			}
		} while (tokenValue != TokenValue.RBRACE);
		nextToken();
	}

	private void aliasStatement() {
		// To alias
		// From ident
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "変数名が必要です。");
		}
		String name1 = token.getStringValue();
		nextToken();
		if (tokenValue != TokenValue.COMMA) {
			error(Message.SYNTAX_ERROR, "''が必要です。");
		}
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "変数名が必要です。");
		}
		String name2 = token.getStringValue();
		int lineNumber = getLineNumber();
		// The second name's global offset is given to the first name, so that both names refer to
		// the same variable slot.
		short offset = generator.getVarOffset(lineNumber, name2, true);
		generator.setVarOffset(name1, offset);
		nextToken();
	}

	private void varStatement() {
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "変数名が必要です。");
		}
		String name = token.getStringValue();
		int lineNumber = getLineNumber();
		// Only registers a global variable and emits no code. A var placed anywhere in a def body
		// except directly after '{' also arrives here and creates a global.
		generator.getVarOffset(lineNumber, name, false);
		nextToken();
	}

	private void constStatement() {
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "定数名が必要です。");
		}
		String name = token.getStringValue();
		// A name already used as a constant or as a global variable is rejected.
		if (constMap.containsKey(name) || Generator.getVarMap().containsKey(name)) {
			error(Message.DUPLICATE_VAR, "再定義できません。");
		}
		nextToken();
		if (tokenValue != TokenValue.EQUAL) {
			error(Message.SYNTAX_ERROR, "'='が必要です。");
		}
		nextToken();
		Node node = expression();
		// The value must be known while parsing, for example const N = 10 stores 10; no code is
		// emitted.
		if (!node.isConstant()) {
			error(Message.SYNTAX_ERROR, "定数が必要です。");
		}
		short value = node.getValue();
		constMap.put(name, value);
	}

	private void assignmentStatement(LValue lValue) {
		int line = token.getLineNumber();
		nextToken();
		Node node = expression();
		node.genCode(line, generator);
		// The type tells assign which string pop to use: 1 for a string variable, 2 for a service
		// that returns a string, and 0 otherwise.
		int stringType = (node instanceof StringVarNode) ? 1
				: (node instanceof SvcNode) && node.isString() ? 2 : 0;
		assign(line, lValue, stringType);
	}

	/**
	 * 代入を行う。
	 *
	 * @param lineNumber
	 *                     字句解析の位置
	 * @param lValue
	 *                     左辺の名前
	 * @param stringType
	 *                     0 if expr is not string<br>
	 *                     1 if expr is a string variable<br>
	 *                     2 if expr is copy string function
	 */
	public void assign(int lineNumber, LValue lValue, int stringType) {
		String name = lValue.getName();
		// Names ending in '$' are always handled as string variables and are never looked up among
		// locals.
		if (name.endsWith("$")) {
			short index = generator.getStringVarIndex(name);
			generator.genVarCode(lineNumber,
					stringType == 0 ? OpeCode.POPSC : (stringType == 1 ? OpeCode.POPSV : OpeCode.POPSF), index, name);
		} else if (localVarMap != null && localVarMap.containsKey(name)) {
			short offset = localVarMap.get(name);
			generator.genVarCode(lineNumber, OpeCode.POPL, offset, name);
		} else {
			short offset = generator.getVarOffset(lineNumber, name, true);
			generator.genVarCode(lineNumber, OpeCode.POPG, offset, name);
		}
	}

	private void gotoStatement() {
		int line = token.getLineNumber();
		nextToken();
		if (tokenValue == TokenValue.IDENT) {
			String label = token.getStringValue();
			// The target is recorded for back-patching, so a goto may name a label defined later
			// in the program.
			genJump(line, OpeCode.JMP, label);
			nextToken();
		} else {
			error(Message.SYNTAX_ERROR, "ラベル名が必要です。");
		}
	}

	private void externStatement() {
		nextToken();
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "関数名が必要です。");
		}
		String name = token.getStringValue();
		if (externMap.containsKey(name)) {
			error(Message.DUPLICATE_LABEL, "関数名がすでに使用されています。");
		}
		// The token after the function name is consumed without being checked; the number follows
		// it.
		nextToken();
		nextToken(); // get number
		if (tokenValue != TokenValue.NUMBER) {
			error(Message.SYNTAX_ERROR, "定数が必要です。");
		}
		// Narrowing to byte wraps values above 127, so 200 becomes -56.
		byte extNo = (byte) token.getShortValue();
		externMap.put(name, extNo);
		nextToken(); // get ':' or eof
	}

	private void defStatement(String labelContinue, String labelBreak) {
		// def ident ( ident,ident,...) { statement_list }
		int lineNumber = token.getLineNumber();
		nextToken(); // get function_name
		if (tokenValue != TokenValue.IDENT) {
			error(Message.SYNTAX_ERROR, "関数名が必要です。");
		}
		String label = token.getStringValue();
		if (labelMap.containsKey(label)) {
			error(Message.DUPLICATE_LABEL, "関数名がすでに使用されています。");
		}
		// Recording the entry address under the function's name lets CallNode targets resolve to
		// it through backPatchMap.
		labelMap.put(label, generator.getPc());
		nextToken(); // get '('
		if (tokenValue != TokenValue.LPAR) {
			error(Message.SYNTAX_ERROR, "'('が必要です。");
		}

		// 関数定義のローカル変数をマップする。
		localVarMap = new HashMap<>();
		short offset = 3;
		// 引数をローカルマップに登録する
		do {
			nextToken();
			if (tokenValue == TokenValue.IDENT) {
				String name = token.getStringValue();
				if (localVarMap.containsKey(name)) {
					error(Message.DUPLICATE_VAR, "変数名がすでに使用されています。");
				}
				localVarMap.put(name, offset++);
				nextToken(); // get ',' or ')'
			}
		} while (tokenValue == TokenValue.COMMA);

		if (tokenValue != TokenValue.RPAR) {
			error(Message.SYNTAX_ERROR, "')'が必要です。");
		}
		nextToken(); // get '{'
		if (tokenValue != TokenValue.LBRACE) {
			error(Message.SYNTAX_ERROR, "'{'が必要です。");
		}
		nextToken(); // get "local var"

		offset = 0;
		// Only var lines directly after '{' become locals: the first gets 0, the next -1, and so
		// on. After two locals offset is -2, and ENT receives that value.
		while (tokenValue == TokenValue.VAR) {
			nextToken(); // get local var ident
			if (tokenValue != TokenValue.IDENT) {
				error(Message.SYNTAX_ERROR, "変数名が必要です。");
			}
			String name = token.getStringValue();
			if (localVarMap.containsKey(name)) {
				error(Message.DUPLICATE_VAR, "変数名がすでに使用されています。");
			}
			localVarMap.put(name, offset--); // ローカル変数をマップに登録
			nextToken(); // get ident or end
		}
		// スタックポインタの位置を変更する。
		generator.genCode(lineNumber, OpeCode.ENT, (byte) offset);

		while (tokenValue != TokenValue.EOF && tokenValue != TokenValue.RBRACE) {
			multiStatement(labelContinue, labelBreak);
		}
		if (tokenValue != TokenValue.RBRACE) {
			error(Message.SYNTAX_ERROR, "'}'が必要です。");
		}
		// Last statement's opecode != OPE_RET, so generate OPE_RET.
		if (generator.getLastCode().getByteCode() != (byte) OpeCode.RET.ordinal()) {
			lineNumber = token.getLineNumber() - 1;
			generator.genCode(lineNumber, OpeCode.RET);
		}
		nextToken(); // get next statement
		// Clearing the map sends code after the def back to global variable access and makes later
		// return statements report an error.
		localVarMap = null;
	}

	private void returnStatement() {
		int lineNumber = token.getLineNumber();
		// return [expr]

		if (localVarMap != null) {
			// 改行が続く場合は式なしでreturnする。
			TokenValue tokenValue = nextTokenLf();
			// A line end right after return gives a bare RET, and the LF token is then consumed;
			// otherwise the value of the expression is computed before the RET.
			if (tokenValue == TokenValue.LF) {
				generator.genCode(lineNumber, OpeCode.RET);
				nextToken();
			} else {
				Node node = expression();
				if (node == null) {
					error(Message.SYNTAX_ERROR, "式が必要です。");
				}
				node.genCode(lineNumber, generator);
				generator.genCode(lineNumber, OpeCode.RET);
			}
		} else {
			error(Message.SYNTAX_ERROR, "関数定義外です。");
		}
	}

	private String getNewLabel() {
		return "LABEL" + (labelNo++);
	}

	private void genJump(int line, OpeCode opeCode, String label) {
		// The key is the address of the jump itself, recorded before genCode, and the zero operand
		// is replaced in backPatch.
		backPatchMap.put(generator.getPc(), label);
		generator.genCode(line, opeCode, (short) 0);
	}

	private void ifStatement(String labelContinue, String labelBreak) {
		int line = token.getLineNumber();
		nextToken(); // get expression
		Node node = expression();
		// Layout is: condition, JZ else, then-part, [JMP end], else:, [else-part, end:]. The JMP
		// is emitted before the else label is placed so that the then-part skips the else-part.
		if (tokenValue == TokenValue.THEN) {
			node.genCode(line, generator);
			String labelElse = getNewLabel();
			genJump(line, OpeCode.JZ, labelElse);
			nextToken(); // get statement
			// The then-part is the colon-separated statements that follow, not a block.
			multiStatement(labelContinue, labelBreak); // then statement
			String labelEnd = null;
			if (tokenValue == TokenValue.ELSE) {
				line = token.getLineNumber();
				labelEnd = getNewLabel();
				genJump(line, OpeCode.JMP, labelEnd);
			}
			labelMap.put(labelElse, generator.getPc());
			// else部がある時
			if (tokenValue == TokenValue.ELSE) {
				nextToken();
				multiStatement(labelContinue, labelBreak);
				labelMap.put(labelEnd, generator.getPc());
			}
		} else if (tokenValue == TokenValue.LBRACE) {
			// C-style if statement
			line = token.getLineNumber();
			node.genCode(line, generator);
			String labelElse = getNewLabel();
			genJump(line, OpeCode.JZ, labelElse);
			nextToken();
			while (true) {
				if (tokenValue == TokenValue.EOF) {
					error(Message.SYNTAX_ERROR, "'}'がありません。");
				} else if (tokenValue == TokenValue.RBRACE) {
					nextToken();
					break;
				}
				multiStatement(labelContinue, labelBreak);
			}
			String labelEnd = null;
			if (tokenValue == TokenValue.ELSE) {
				line = token.getLineNumber();
				labelEnd = getNewLabel();
				genJump(line, OpeCode.JMP, labelEnd);
			}
			labelMap.put(labelElse, generator.getPc());
			if (tokenValue == TokenValue.ELSE) {
				nextToken();
				if (tokenValue == TokenValue.LBRACE) { // a statement or multistatement
					nextToken();
					while (true) {
						if (tokenValue == TokenValue.EOF) {
							error(Message.SYNTAX_ERROR, "'}'がありません。");
						} else if (tokenValue == TokenValue.RBRACE) {
							nextToken();
							break;
						}
						multiStatement(labelContinue, labelBreak);
					}
				} else
					multiStatement(labelContinue, labelBreak);
				labelMap.put(labelEnd, generator.getPc());
			}
		} else
			error(Message.SYNTAX_ERROR, "thenまたは'{'が必要です。");
	}

	private void whileStatement() {
		int line = token.getLineNumber();
		String labelExpr = getNewLabel();
		// The label marks the start of the condition, so both the loop-back jump and continue
		// re-evaluate it.
		labelMap.put(labelExpr, generator.getPc());
		nextToken(); // get expression
		Node node = expression();
		node.genCode(line, generator);
		String labelNext = getNewLabel();
		genJump(line, OpeCode.JZ, labelNext);
		while (true) {
			if (tokenValue == TokenValue.EOF) {
				error(Message.WHILE_WITHOUT_WEND, "whileに対するwendがありません。");
			} else if (tokenValue == TokenValue.WEND) {
				line = token.getLineNumber();
				genJump(line, OpeCode.JMP, labelExpr);
				labelMap.put(labelNext, generator.getPc());
				nextToken(); // get ':' or eof
				break;
			}
			// continue jumps to the condition and break jumps to the label just after the
			// loop-back jump.
			multiStatement(labelExpr, labelNext);
		}
	}

	private void forStatement() {
		int lineNumber = token.getLineNumber();

		// 変数名
		nextToken();
		// The loop variable is stored with POPL or POPG once, and the same offset is used for
		// every later read and update.
		String name = token.getStringValue();

		// 左辺値
		nextToken(); // get "="
		if (tokenValue != TokenValue.EQUAL) {
			error(Message.SYNTAX_ERROR, "= が必要です。");
		}
		// 式
		lineNumber = token.getLineNumber();
		nextToken();
		Node node = expression();
		node.genCode(lineNumber, generator);

		// 左辺値に代入するノードを作る。
		boolean isLocal = false;
		short offset;
		if (localVarMap != null && localVarMap.containsKey(name)) {
			isLocal = true;
			offset = localVarMap.get(name);
			generator.genVarCode(lineNumber, OpeCode.POPL, offset, name);
		} else {
			offset = generator.getVarOffset(lineNumber, name, true);
			generator.genVarCode(lineNumber, OpeCode.POPG, offset, name);
		}

		if (tokenValue != TokenValue.TO) {
			error(Message.SYNTAX_ERROR, "to が必要です。");
		}

		// 右辺値
		nextToken();
		// The limit, and the step if present, are pushed here and stay on the stack for the whole
		// loop; the exit code drops them.
		node = expression();
		node.genCode(lineNumber, generator);

		boolean isStep = false;
		if (tokenValue == TokenValue.STEP) {
			// get step expr
			isStep = true;
			nextToken();
			node = expression();
			node.genCode(lineNumber, generator);
		}
		String labelLoop = getNewLabel();
		labelMap.put(labelLoop, generator.getPc());
		String labelCompare = getNewLabel();
		// 比較のところ
		if (isStep) {
			String labelPlus = getNewLabel();
			generator.genCode(lineNumber, OpeCode.PSH, (byte) 1);
			generator.genCode(lineNumber, OpeCode.PSHI, (byte) 0);
			generator.genCode(lineNumber, OpeCode.LT);
			genJump(lineNumber, OpeCode.JZ, labelPlus);
			// 1)
			// >= to
			generator.genVarCode(lineNumber, isLocal ? OpeCode.PSHL : OpeCode.PSHG, offset, name);
			generator.genCode(lineNumber, OpeCode.PSH, (byte) 3);
			genJump(lineNumber, OpeCode.JMP, labelCompare);
			// 2)
			labelMap.put(labelPlus, generator.getPc());
			generator.genCode(lineNumber, OpeCode.PSH, (byte) 2);
			// < to
			generator.genVarCode(lineNumber, isLocal ? OpeCode.PSHL : OpeCode.PSHG, offset, name);
		} else {
			// 3
			generator.genCode(lineNumber, OpeCode.PSH, (byte) 1);
			generator.genVarCode(lineNumber, isLocal ? OpeCode.PSHL : OpeCode.PSHG, offset, name);
		}
		labelMap.put(labelCompare, generator.getPc());
		// 共通
		generator.genCode(lineNumber, OpeCode.LT);
		String labelNext = getNewLabel();
		// A true comparison leaves the loop.
		genJump(lineNumber, OpeCode.JNZ, labelNext);

		String labelContinue = getNewLabel();
		while (true) {
			if (tokenValue == TokenValue.EOF) {
				error(Message.FOR_WITHOUT_NEXT, "forに対するnextがありません。");
			} else if (tokenValue == TokenValue.NEXT) {
				lineNumber = token.getLineNumber();
				// continue lands here, before the increment, so it still advances the variable.
				labelMap.put(labelContinue, generator.getPc());
				// 左辺値を更新する。
				if (isStep) {
					// Without a step an immediate 1 is added; with one, the pushed step value is
					// used instead.
					generator.genCode(lineNumber, OpeCode.PSH, (byte) 1);
				} else {
					generator.genCode(lineNumber, OpeCode.PSHI, (byte) 1);
				}
				generator.genVarCode(lineNumber, isLocal ? OpeCode.PSHL : OpeCode.PSHG, offset, name);
				generator.genCode(lineNumber, OpeCode.ADD);
				generator.genVarCode(lineNumber, isLocal ? OpeCode.POPL : OpeCode.POPG, offset, name);
				genJump(lineNumber, OpeCode.JMP, labelLoop);
				// for終了
				labelMap.put(labelNext, generator.getPc());
				if (isStep) {
					generator.genCode(lineNumber, OpeCode.INCSP);
				}
				generator.genCode(lineNumber, OpeCode.INCSP);
				nextToken(); // get ':' or eof
				break;
			}
			multiStatement(labelContinue, labelNext);
		}
	}

	private void breakStatement(String labelBreak) {
		// A null label means no enclosing while or for; otherwise this jumps to the innermost
		// loop's exit label.
		if (labelBreak == null) {
			error(Message.SYNTAX_ERROR, "ループの外でbreakを検出しました。");
		}
		int lineNumber = token.getLineNumber();
		genJump(lineNumber, OpeCode.JMP, labelBreak);
		nextToken(); // 次のトークンを取得
	}

	private void continueStatement(String labelContinue) {
		// The target is the innermost loop's label for re-entering the loop: the condition for
		// while, the increment for for.
		if (labelContinue == null) {
			error(Message.SYNTAX_ERROR, "ループの外でcontinueを検出しました。");
		}
		int lineNumber = token.getLineNumber();
		genJump(lineNumber, OpeCode.JMP, labelContinue);
		nextToken(); // 次のトークンを取得
	}

	public Node expression() {
		// Returns the expression tree and emits no code; callers call genCode when they need it.
		return expression.expression();
	}
}
