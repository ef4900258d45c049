/*
 * Parses expressions by recursive descent over tokens read from the shared Parser, building a tree
 * of operator and operand nodes. Each level parses the next tighter level for its operands, so
 * precedence runs from || at the bottom through &&, |, ^, &, equality, comparison, shifts,
 * additive and multiplicative operators down to unary operators and primaries. Every method
 * expects parser.tokenValue to hold the first token of its construct and leaves it on the first
 * token after it, calling nextToken to consume. Identifiers are resolved against the parser's
 * constant map and local variable map to pick constant, local, global, array or string nodes.
 * Function calls are handed back to the parser.
 */
package pico.orange.basic;

import pico.orange.basic.ast.AdditionOperator;
import pico.orange.basic.ast.AndOperator;
import pico.orange.basic.ast.ArrayNode;
import pico.orange.basic.ast.BitwiseNotOperator;
import pico.orange.basic.ast.DivisionOperator;
import pico.orange.basic.ast.EqualOperator;
import pico.orange.basic.ast.GlobalVarNode;
import pico.orange.basic.ast.LeftShiftOperator;
import pico.orange.basic.ast.LessThanEqualOperator;
import pico.orange.basic.ast.LessThanOperator;
import pico.orange.basic.ast.LocalArrayNode;
import pico.orange.basic.ast.LocalVarNode;
import pico.orange.basic.ast.LogicalAndOperator;
import pico.orange.basic.ast.LogicalNegationOperator;
import pico.orange.basic.ast.LogicalOrOperator;
import pico.orange.basic.ast.ModuloOperator;
import pico.orange.basic.ast.MultiplicationOperator;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.NotEqualOperator;
import pico.orange.basic.ast.NumberNode;
import pico.orange.basic.ast.OrOperator;
import pico.orange.basic.ast.RightShiftOperator;
import pico.orange.basic.ast.StringNode;
import pico.orange.basic.ast.StringVarNode;
import pico.orange.basic.ast.SubtractionOperator;
import pico.orange.basic.ast.UnaryMinusOperator;
import pico.orange.basic.ast.UnaryPlusOperator;
import pico.orange.basic.ast.XorOperator;
import pico.orange.basic.function.AbstractFunction;
import pico.orange.basic.function.FunctionTable;

public class Expression {

    /**
     * Shared with the caller; tokenValue, token and the variable and constant maps are read
     * directly from it.
     */
    private Parser parser;

    public Expression(Parser parser) {
        this.parser = parser;
    }

    public Node expression() {
        return logicalOrExpression();
    }

    /**
     * The while loop makes the operator left-associative: a || b || c builds Or(Or(a, b), c); the
     * levels down to & below follow the same pattern.
     */
    private Node logicalOrExpression() {
        Node node = logicalAndExpression();

        // ||
        while (parser.tokenValue == TokenValue.OR_OR) {
            parser.nextToken();
            node = new LogicalOrOperator(node, logicalAndExpression());
        }
        return node;
    }

    private Node logicalAndExpression() {
        Node node = orExpression();

        // &&
        while (parser.tokenValue == TokenValue.AND_AND) {
            parser.nextToken();
            node = new LogicalAndOperator(node, orExpression());
        }
        return node;
    }

    private Node orExpression() {
        Node node = xorExpression();

        // |
        while (parser.tokenValue == TokenValue.OR) {
            parser.nextToken();
            node = new OrOperator(node, xorExpression());
        }
        return node;
    }

    private Node xorExpression() {
        Node node = andExpression();

        // ^
        while (parser.tokenValue == TokenValue.XOR) {
            parser.nextToken();
            node = new XorOperator(node, andExpression());
        }
        return node;
    }

    private Node andExpression() {
        Node node = equalityExpression();

        // &
        while (parser.tokenValue == TokenValue.AND) {
            parser.nextToken();
            node = new AndOperator(node, equalityExpression());
        }
        return node;
    }

    /**
     * Only one comparison is taken, so in a == b == c the second operator is left for the caller.
     * A single = is read as equality, the same as ==.
     */
    private Node equalityExpression() {
        Node node = relationalExpression();

        // == !=
        if (parser.tokenValue == TokenValue.EQUAL || parser.tokenValue == TokenValue.EQUAL_EQUAL) {
            parser.nextToken();
            node = new EqualOperator(node, relationalExpression());
        } else if (parser.tokenValue == TokenValue.NOT_EQUAL) {
            parser.nextToken();
            node = new NotEqualOperator(node, relationalExpression());
        }
        return node;
    }

    /**
     * Like equality, at most one operator is consumed here.
     */
    private Node relationalExpression() {
        Node node = shiftExpression();

        // < > <= >=
        if (parser.tokenValue == TokenValue.LT) {
            parser.nextToken();
            node = new LessThanOperator(node, shiftExpression());
        } else if (parser.tokenValue == TokenValue.LE) {
            parser.nextToken();
            node = new LessThanEqualOperator(node, shiftExpression());
        } else if (parser.tokenValue == TokenValue.GT) {
            // a > b is built as b < a by swapping the operands, and a >= b as b <= a, so no
            // greater-than node types are needed.
            parser.nextToken();
            node = new LessThanOperator(shiftExpression(), node);
        } else if (parser.tokenValue == TokenValue.GE) {
            parser.nextToken();
            node = new LessThanEqualOperator(shiftExpression(), node);
        }
        return node;
    }

    private Node shiftExpression() {
        Node node = additiveExpression();

        // Mixed shifts stay left-associative: a << b >> c parses as (a << b) >> c.
        while (parser.tokenValue == TokenValue.LSHIFT || parser.tokenValue == TokenValue.RSHIFT) {
            if (parser.tokenValue == TokenValue.LSHIFT) {
                parser.nextToken();
                node = new LeftShiftOperator(node, additiveExpression());
            } else if (parser.tokenValue == TokenValue.RSHIFT) {
                parser.nextToken();
                node = new RightShiftOperator(node, additiveExpression());
            }
        }
        return node;
    }

    private Node additiveExpression() {
        Node node = multiplicativeExpression();

        // a - b - c becomes Sub(Sub(a, b), c), keeping the usual left-to-right result.
        while (parser.tokenValue == TokenValue.PLUS || parser.tokenValue == TokenValue.MINUS) {
            if (parser.tokenValue == TokenValue.PLUS) {
                parser.nextToken();
                node = new AdditionOperator(node, multiplicativeExpression());
            } else if (parser.tokenValue == TokenValue.MINUS) {
                parser.nextToken();
                node = new SubtractionOperator(node, multiplicativeExpression());
            }
        }
        return node;
    }

    private Node multiplicativeExpression() {
        Node node = unaryExpression();

        while (parser.tokenValue == TokenValue.STAR || parser.tokenValue == TokenValue.SLASH || parser.tokenValue == TokenValue.MOD) {
            if (parser.tokenValue == TokenValue.STAR) {
                parser.nextToken();
                node = new MultiplicationOperator(node, unaryExpression());
            } else if (parser.tokenValue == TokenValue.SLASH) {
                parser.nextToken();
                node = new DivisionOperator(node, unaryExpression());
            } else if (parser.tokenValue == TokenValue.MOD) {
                parser.nextToken();
                node = new ModuloOperator(node, unaryExpression());
            }
        }
        return node;
    }

    /**
     * Prefix operators recurse into this method, so they stack (- - x nests two negations) and
     * bind tighter than any binary operator: -a * b is (-a) * b.
     */
    private Node unaryExpression() {
        Node node = null;

        // + - ! ~
        if (parser.tokenValue == TokenValue.PLUS) {
            parser.nextToken();
            node = new UnaryPlusOperator(unaryExpression());
        } else if (parser.tokenValue == TokenValue.MINUS) {
            parser.nextToken();
            node = new UnaryMinusOperator(unaryExpression());
        } else if (parser.tokenValue == TokenValue.NOT) {
            parser.nextToken();
            node = new LogicalNegationOperator(unaryExpression());
        } else if (parser.tokenValue == TokenValue.TILDE) {
            parser.nextToken();
            node = new BitwiseNotOperator(unaryExpression());
        } else {
            node = primaryExpression();
        }
        return node;
    }

    /**
     * Handles literals, identifiers, parenthesised expressions and built-in functions, and leaves
     * the token after the primary current. Function-call paths return directly from the branch.
     */
    private Node primaryExpression() {
        Node node = null;

        if (parser.tokenValue == TokenValue.NUMBER) {
            node = new NumberNode(parser.token.getShortValue());
            parser.nextToken();
        } else if (parser.tokenValue == TokenValue.STRING) {
            String s = parser.token.getStringValue();
            parser.nextToken();
            // Literals joined by + are folded here into one string node, so "ab" + "cd" yields a
            // single "abcd"; a + followed by anything other than a string literal is reported as a
            // syntax error.
            while (parser.tokenValue == TokenValue.PLUS){
                // + はいるなら文字連結
                if(parser.nextToken() != TokenValue.STRING) {
                    error(Error.Message.SYNTAX_ERROR, "文字列が必要です。");
                }
                s += parser.token.getStringValue();
                parser.nextToken();
            }
            node = new StringNode(s);
        } else if (parser.tokenValue == TokenValue.IDENT) {
            String name = parser.token.getStringValue();
            // The $ suffix is checked on the name before the next token is read.
            boolean isStringVar = parser.token.getStringValue().endsWith("$");

            parser.nextToken();
            // A name directly followed by ( is a user function call, checked before constants and
            // variables; the ( is still the current token when functionCall is entered.
            if (parser.tokenValue == TokenValue.LPAR) {
                return parser.functionCall(name, null);
            }

            // A constant replaces the name by its value at parse time, so a constant name is never
            // treated as a variable or array.
            if (parser.constMap.containsKey(name)){
                Short value = parser.constMap.get(name);
                node = new NumberNode(value);
            }else {
                // A string variable is tested before [, so a name ending in $ is never parsed as
                // an array.
                if (isStringVar) {
                    node = new StringVarNode(name);
                } else if (parser.tokenValue == TokenValue.LBRACKET) {
                    parser.nextToken();

                    // A name ending in .w selects the word-sized array read service; any other
                    // name uses the byte-sized one.
                    SvcNo svcNo = (name.endsWith(".w")) ? SvcNo.APEEKW : SvcNo.APEEK;

                    // localVarMap may be null when parsing outside a function; a local name hides
                    // a global one with the same name.
                    if (parser.localVarMap != null && parser.localVarMap.containsKey(name)) {
                        // ローカル配列
                        short offset = parser.localVarMap.get(name);
                        node = new LocalArrayNode(name, offset, parser.expression(), svcNo);
                    } else {
                        // グローバル配列
                        node = new ArrayNode(name, parser.expression(), svcNo);
                    }
                    if (parser.tokenValue != TokenValue.RBRACKET) {
                        error(Error.Message.SYNTAX_ERROR, "']'が必要です。");
                    }
                    parser.nextToken();
                } else {
                    // ローカル変数
                    if (parser.localVarMap != null && parser.localVarMap.containsKey(name)) {
                        node = new LocalVarNode(parser.localVarMap.get(name), name);
                    } else {
                        // グローバル変数
                        node = new GlobalVarNode(name);
                    }
                }
            }
        } else if (parser.tokenValue == TokenValue.LPAR) {
            parser.nextToken();
            node = expression();
            if (parser.tokenValue != TokenValue.RPAR) {
                error(Error.Message.SYNTAX_ERROR, "')'が必要です。");
            }
            parser.nextToken();
        } else {
            // Any other token is looked up first as a built-in function that builds its own node,
            // then as a service function.
            AbstractFunction function = AbstractFunction.getFunctionMap().get(parser.tokenValue);
            if (function != null) {
                return function.genNode(parser, parser.generator);
            } else {
                SvcNo svcNo = FunctionTable.MAP.get(parser.tokenValue);
                if (svcNo == null) {
                    error(Error.Message.SYNTAX_ERROR, "不正な式です。");
                }
                // Consumes the function keyword; the ( that follows must be current when
                // functionCall is entered.
                parser.nextToken();
                if (parser.tokenValue != TokenValue.LPAR) {
                    error(Error.Message.SYNTAX_ERROR, "'('が必要です。");
                }
                return parser.functionCall(null, svcNo);
            }
        }

        return node;
    }

    /**
     * Errors are reported through the parser, which supplies the line context.
     */
    private void error(Error.Message message, String msg) {
        parser.error(message, msg);
    }
}
