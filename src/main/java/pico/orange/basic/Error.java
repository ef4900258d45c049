/*
 * Defines the runtime and compile error texts and prints them to standard error, optionally
 * followed by a detail message and a source line in parentheses.
 */
package pico.orange.basic;

public class Error {
    public static enum Message {
        // エラーメッセージ
        SYNTAX_ERROR("Syntax error"),
        OVERFLOW("Overflow"),
        OUT_OF_MEMORY("Out of memory"),
        ILLEGAL_FUNCTION_CALL("Illegal function call"),
        NEXT_WITHOUT_FOR("NEXT without FOR"),
        FOR_WITHOUT_NEXT("FOR without NEXT"),
        WEND_WITHOUT_WHILE("WEND without WHILE"),
        WHILE_WITHOUT_WEND("WHILE without WEND"),
        SUBSCRIPT_OUT_OF_RANGE("Subscript out of range"),
        UNDEFINED_LABEL("Undefined label"),
        DUPLICATE_LABEL("Duplicate label"),
        UNDEFINED_VAR("Undefined variable"),
        DUPLICATE_VAR("Duplicate variable"),
        STACK_OVERFLOW("Stack overflow"),
        STACK_UNDERFLOW("Stack underflow"),
        DIVISION_BY_ZERO("Division by zero"),
        SYSTEM_ERROR("System error");

        private String text;

        Message(String text) {
            this.text = text;
        }

        public String getString() {
            return text;
        }
    }

    public static void out(int line, Message message, String msg){
        String s = message.getString();
        if (msg != null){
            s += " (";
            if (line != 0){
                s += line+ ("行目、");
            }
            s += msg + ")";
        }
        System.err.println(s);
    }

}
