/*
 * Works out two kinds of text: boolean conditions and arithmetic values. evaluateExpression splits
 * a condition into left operand, operator and right operand. On && or || it evaluates the part
 * parsed so far and the rest of the text by recursion, and it hands each final comparison, with
 * the variables map, to the injected ExpressionEvaluator. resolveValue and
 * resolveArithmeticExpression(s) split at the first top-level + - * / % and look up names through
 * the same evaluator's resolveVariable. Besides that evaluator, an instance holds only the debug
 * flag.
 */
package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.Script;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/*
This class does parsing of conditions in [] as well as 
resolving of arithmetic expressions.
The evaluateExpression method checks if an expression is true or false,
resolveValue resolves an arithmetic expression and returns a string.
*/
public class ExpressionResolver {
  
  public static final String OPERATOR_COMBINE_AND = "&&";
  public static final String OPERATOR_COMBINE_OR = "||";
  public static final String OPERATOR_NOT_EQUAL = "!=";
  public static final String OPERATOR_EQUALS = "==";
  public static final String OPERATOR_NOT = "!";
  public static final String OPERATOR_LESS_THAN_OR_EQUALS = "<=";
  public static final String OPERATOR_LESS_THAN = "<";
  public static final String OPERATOR_GREATER_THAN_OR_EQUALS = ">=";
  public static final String OPERATOR_GREATER_THAN = ">";
  
  /**
   * evaluateExpression ends a token wherever the text switches between these characters and any
   * others, so "a>=5" splits into a, >= and 5.
   */
  public static final String operatorChars = "=!<>&|";

  private ExpressionEvaluator expressionEvaluator;
  
  private boolean extensiveDebugOutput = false;
  
  /**
   * Gives names and comparisons their meaning. resolveVariable turns a name into value text for
   * arithmetic, and evaluateExpression receives the parsed parts, where operator and rightOperand
   * may be null. Example: "flag" alone arrives as ("flag", null, null), and "!x" as ("x", "!",
   * null).
   */
  public interface ExpressionEvaluator {
    public String resolveVariable(String variable);
    public boolean evaluateExpression(String leftOperand, String operator, String rightOperand, Map<String, Object> variables);
  }
  
  public ExpressionResolver(ExpressionEvaluator expressionEvaluator) {
    this.expressionEvaluator = expressionEvaluator;
  }
  
  /**
   * Prints only when extensiveDebugOutput is set.
   */
  public void logDetails(String text) {
    if(extensiveDebugOutput) {
      System.out.println(text);
    }
  }
  
  /**
   * Evaluates the expression, using the <code>variables</code> map for the final comparison.
   * Returns the result.
   */
  public boolean evaluateExpression(String expression, Map<String, Object> variables) {
	logDetails("evaluateExpression " + expression + " called");

    if (expression.isEmpty()) {
      return false;
    }
    // One pair of parentheses around the whole text is removed, so "(a==1)" is parsed as a==1.
    String unwrappedExpression = unwrapSurroundingParentheses(expression);

    // Tokens are built in currentOperand and assigned in order: leftOperand, then operator, then
    // rightOperand; a fourth token must be && or ||.
    StringBuffer currentOperand = new StringBuffer();
    String leftOperand = null;
    String operator = null;
    String rightOperand = null;

    int i = 0; // current position
    while (i < unwrappedExpression.length()) {
      char c = unwrappedExpression.charAt(i);
      i++;

      // nextCharacter looks one ahead to find where an operator run starts or stops; at the end of
      // the text a space is used.
      char nextCharacter = ' ';
      boolean end = i == unwrappedExpression.length();
      if (!end) {
        nextCharacter = unwrappedExpression.charAt(i);
      }

      // handle operands in parentheses
      if (c == '(' && currentOperand.length() == 0) {
        // Collects a parenthesized operand up to its matching ')', counting nesting; the outer
        // pair is dropped and inner parentheses are kept.
        int level = 1;
        while (i < unwrappedExpression.length()) {
          c = unwrappedExpression.charAt(i);
          i++;
          if (c == '(') {
            level++;
          }
          if (c == ')') {
            level--;
            if (level == 0) {
              break;
            } else { 
              currentOperand.append(c);
            }
          } else {
            // c is some other character, just continue
            currentOperand.append(c);
          }
        }
        // a parenthesized operand is always complete
        end = true;
      } else if (c == '\'') {
        // don't separate operands inside single quotes on operators
        currentOperand.append(c);
        // The quoted run becomes one token with its quotes, even if it holds operator characters
        // or spaces; an unclosed quote takes the rest of the text.
        while (i < unwrappedExpression.length()) {
          c = unwrappedExpression.charAt(i);
          i++;
          currentOperand.append(c);
          if (c == '\'') break;
        }
        end = true;
      } else if (c == ' ') {
        // Leading spaces are skipped, while inner ones are kept and trimmed only at the token's
        // ends, so "a b" stays one operand.
        if (currentOperand.length() == 0) {
          continue;
        } else {
          currentOperand.append(c);
        }
      } else {
        currentOperand.append(c);
      }

      // Example: in "x<=3" a token ends after x, where an operator run starts, and after <=, where
      // it stops.
      if (!end) {
        if ((operatorChars.indexOf(c) == -1) && (operatorChars.indexOf(nextCharacter) != -1)) {
          end = true;
        }
        if ((operatorChars.indexOf(c) != -1) && (operatorChars.indexOf(nextCharacter) == -1)) {
          end = true;
        }
      }
      if (end) { // end of operand/operator found
        String currentOperandString = currentOperand.toString().trim();
        currentOperand.setLength(0);
        if (leftOperand == null) { // found left operand
          // A leading ! is kept as the operator, and the next token still becomes the left
          // operand.
          if (currentOperandString.equals(OPERATOR_NOT)) {
            // a leading not operator is stored as the operator
            operator = currentOperandString;
          } else {
            logDetails("Setting left operand: " + currentOperandString);
            leftOperand = currentOperandString;
          }
        } else { // leftOperand != null
          if (operator != null) { // found right operand
            if (rightOperand == null) {
              rightOperand = currentOperandString;
            } else if (isAndOrOperator(currentOperandString)) { // operator is && or ||
              // leftOperand, operator and rightOperand now have complete expressions
              // evaluate the left operand
              String currentLeftOp = leftOperand + operator + rightOperand;
              // the rightOp is the rest of the string
              String currentRightOp = "";
              if (i != unwrappedExpression.length()) {
                currentRightOp = unwrappedExpression.substring(i);
              }
              logDetails("leftop = " + currentLeftOp);
              logDetails("rightop = " + currentRightOp);
              // Both sides are evaluated before they are combined, so the right side's evaluator
              // calls happen even when the left side decides the result.
              boolean result1 = evaluateExpression(currentLeftOp, variables);
              boolean result2 = evaluateExpression(currentRightOp, variables);
              logDetails("RESULT leftop = " + currentLeftOp + "  result=" + result1);
              logDetails("RESULT rightop = " + currentRightOp + "  result=" + result2);
              // isAndOrOperator accepts any token starting with & or |, so a token such as "&" or
              // "|||" reaches this check and makes the whole expression false.
              if (currentOperandString.equals(OPERATOR_COMBINE_AND)) {
                return (result1 && result2);
              } else if (currentOperandString.equals(OPERATOR_COMBINE_OR)) {
                return (result1 || result2);
              } else {
                logDetails("Error in condition: Expected " + OPERATOR_COMBINE_AND + " or " + OPERATOR_COMBINE_OR + " operator.");
                return false;
              }
            } else {
              // Any other fourth token is logged and scanning goes on with the three parts already
              // found.
              logDetails("Error in condition: Expected " + OPERATOR_COMBINE_AND + " or " + OPERATOR_COMBINE_OR + " operator.");
            }  
          } else {
            logDetails("Setting operator: " + currentOperandString);
            operator = currentOperandString;
            // An && or || straight after the first operand splits the text here, e.g.
            // "(a==1)||(b==2)" evaluates a==1 and (b==2) separately.
            if (isAndOrOperator(operator)) {
              String exp1 = leftOperand;
              String exp2 = "";
              if (i != unwrappedExpression.length()) {
                exp2 = unwrappedExpression.substring(i);
              }
              logDetails("leftOp = " + exp1);
              logDetails("rightOp = " + exp2);
              boolean result1 = evaluateExpression(exp1, variables);
              boolean result2 = evaluateExpression(exp2, variables);
              if (currentOperandString.equals(OPERATOR_COMBINE_AND)) {
                return (result1 && result2);
              } else if (currentOperandString.equals(OPERATOR_COMBINE_OR)) {
                return (result1 || result2);
              } else {
                logDetails("Error in condition: Expected " + OPERATOR_COMBINE_AND + " or " + OPERATOR_COMBINE_OR + " operator.");
                return false;
              }
            }  
          }
        } // leftOperand != null
      } // if (end) // end of operand/operator found
    } // while (i!= length)

    logDetails("Parsed expression leftOp={" + leftOperand + "} operator={" + operator + "} rightOp={" + rightOperand + "}");
    if (isAndOrOperator(operator)) { // leftOp or rightOp was in parameters
      boolean result1 = evaluateExpression(leftOperand, variables);
      boolean result2 = evaluateExpression(rightOperand, variables);
      if (operator.equals(OPERATOR_COMBINE_AND)) {
        return (result1 && result2);
      } else if (operator.equals(OPERATOR_COMBINE_OR)) {
        return (result1 || result2);
      }
    }
    // Without && or || the parsed parts go to the injected evaluator, with a missing operator or
    // right operand passed as null.
    return expressionEvaluator.evaluateExpression(leftOperand, operator, rightOperand, variables);
  }

  /**
   * Removes one pair of outer parentheses only when the first one's match is the last character:
   * "(a)==(b)" is returned unchanged, while "((a))" loses just its outer pair. The trimmed text
   * must not be empty, since its first character is read.
   */
  public static String unwrapSurroundingParentheses(String expression) {
    expression = expression.trim();
    if ((expression.charAt(0) == '(') && (expression.charAt(expression.length() - 1) == ')')) {
      // check if the parenthesis match one another
      int level = 1;
      for (int i = 1; i < expression.length(); i++) {
        if (expression.charAt(i) == '(') {
          level++;
        }
        if (expression.charAt(i) == ')') {
          level--;
        }
        if (level == 0) {
          if (i == (expression.length() - 1)) {
            return expression.substring(1, expression.length() - 1);
          } else {
            return expression;
          }
        }
      }
    }
    return expression;
  }

  /**
   * Only the first character is checked, and null gives false.
   */
  public boolean isAndOrOperator(String operator) {
    if (operator == null) {
      return false;
    } else {
      return (operator.startsWith("&") || operator.startsWith("|"));
    }
  }

  /**
   * Does a single pass of resolveArithmeticExpression; null or empty text is returned as is.
   */
  public String resolveValue(String value) {
    if (value != null && value.length() != 0) {
      value = resolveArithmeticExpression(value);
      Console.println("Resolved value to: " + value);
    }
    return value;
  }

  /**
   * Resolves repeatedly until a pass leaves the text unchanged, so a variable whose value is
   * itself an expression, such as x holding "2+3", ends as "5".
   */
  public String resolveArithmeticExpressions(String expression) {
    if (expression != null && expression.length() != 0) {
      String newExpression;
      do {
        newExpression = resolveArithmeticExpression(expression);
        Console.println("Resolved arithmetic expression to: " + newExpression);
        if (newExpression.equals(expression)) {
          return newExpression;
        }
        expression = newExpression;
      } while (true);
    }
    return expression;
  }

  /**
   * Text with a top-level operator is computed. A non-number is resolved as an operand, and a
   * number is returned unchanged. String.valueOf turns a null lookup result into the text "null".
   */
  public String resolveArithmeticExpression(String expression) {
    if (expression == null || expression.length() == 0) {
      return expression;
    }

    int operation = findArithmeticOperation(expression);
    if (operation != -1) {
      return doArithmeticOperation(expression, operation);
    } else if (!isNumber(expression)) {
      expression = String.valueOf(resolveArithmeticOperand(expression));
    }
    return expression;
  }

  /**
   * Returns the index of the first + - * / % outside single quotes and parentheses, or -1. A
   * character at index 0 is never taken as an operator, so "-5" stays a number. Inside quotes, a
   * backslash skips the character after it unless it is near the end of the text.
   */
  private int findArithmeticOperation(String text) {
    int quote_count = 0; // ie not inside any quotes
    int parenthesisCount = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if ((quote_count != 0) && (c == '\\') && i < text.length() - 2) {
        i++;
        continue;
      }
      if (!isOperator(c) || i == 0) {
        if (c == '\'') {
          if (quote_count != 0) {
            quote_count = 0;
          } else {
            quote_count = 1;
          }
        } else if (c == '(') {
          if (quote_count == 0) {
            parenthesisCount++;
          }
        } else if (c == ')' && quote_count == 0) {
          parenthesisCount--;
        }
      } else if (parenthesisCount == 0 && quote_count == 0) {
        int pos = i;
        return pos;
      }
    }
    return -1;
  }

  public boolean isOperator(char c) {
    char operators[] = new char[]{
      '*', '/', '+', '-', '%', 
    };
    for (int i = 0; i < 5; i++) {
      if (c == operators[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Resolves the text before the operator as one operand and works out the whole remainder first,
   * e.g. "2+3*4" gives 2 + 12 = 14.
   */
  public String doArithmeticOperation(String text, int operator) {
    if (operator == -1) {
      return text;
    } else {
      boolean isDecimalValue = false;
      String operand1 = resolveArithmeticOperand(text.substring(0, operator));
      String remainder = text.substring(operator + 1, text.length());
      String operand2 = findArithmeticOperation(remainder) != -1 ? resolveArithmeticExpression(remainder) : resolveArithmeticOperand(remainder);
      char op = text.charAt(operator);
      // If either side is not numeric, + joins their unquoted text and quotes the result through
      // Script; any other operator gives "0".
      if (!isNumber(operand1) || !isNumber(operand2)) {
        Console.println("String concat " + operand1 + " + " + operand2);
        if (op == '+') {
          return Script.quoteString(Script.unquoteString(operand1) + Script.unquoteString(operand2));
        } else {
          Console.println("Unknown arithmetic operation " + (text.indexOf(operator)));
          return "0";
        }
      }
      // A '.' in either operand makes the result decimal text; otherwise the result is cut to an
      // integer.
      if (isDouble(operand1) || isDouble(operand2)) {
        isDecimalValue = true;
      }
      double result = 0.0;
      double a1 = toDouble(operand1);
      double a2 = toDouble(operand2);
      if (op == '*') {
        result = a1 * a2;
      }
      if (op == '/') {
        result = a1 / a2;
      }
      if (op == '+') {
        result = a1 + a2;
      }
      if (op == '-') {
        result = a1 - a2;
      }
      if (op == '%') {
        result = a1 % a2;
      }
      // Locale.ROOT keeps '.' as the decimal separator, and the optional '#' digits print no
      // trailing zeros.
      DecimalFormat df = new DecimalFormat("0.#########################################################", DecimalFormatSymbols.getInstance(Locale.ROOT));
      if (isDecimalValue || Double.isInfinite(result) || Double.isNaN(result)) {
        return df.format(result);
      } else {
        // toBigInteger drops any fraction toward zero, so 7/2 gives "3" and -7/2 gives "-3"; an
        // infinite result, as from 1/0, takes the decimal branch above.
        return (new BigDecimal(result)).toBigInteger().toString();
      }
    }
  }

  /**
   * Empty text becomes "0"; quoted or digit-leading text is returned as is, a bracketed group is
   * worked out, anything else is looked up as a variable.
   */
  public String resolveArithmeticOperand(String text) {
    if (text.length() == 0) {
      return "0";
    } else if (text.startsWith("(") && text.endsWith(")")) {
      // Only the outer pair is removed, and the inside is worked out as a full expression.
      return resolveArithmeticExpression(text.substring(1, text.length() - 1));
    } else if ((Script.isQuoted(text)) || Character.isDigit(text.charAt(0))) {
      return text;
    } else {
      // Names are resolved by the injected evaluator, and its result is returned as given.
      String value = expressionEvaluator.resolveVariable(text);
      return value;
    }
  }

  /**
   * A number starts with a digit, or with a minus followed by a digit.
   */
  private static boolean isNumber(String text) {
    // Example: "-4" and "7abc" count as numbers, while "-" and "abc" do not.
    int i = text.startsWith("-") ? 1 : 0;
    return text.length() > i && Character.isDigit(text.charAt(i));
  }

  public boolean isDouble(String text) {
    // Any '.' in text that does not begin with a quote marks the operand as decimal.
    if (text.length() > 0 && text.charAt(0) != '\'' && text.indexOf('.') != -1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Text that starts like a number but does not parse, such as "7abc", is logged and counts as
   * 0.0.
   */
  public double toDouble(String text) {
    try {
      return Double.parseDouble(text);
    } catch (Exception exception) {
      Console.println("Arithmetic error, could not parse as numerical value: " + text);
    }
    return 0.0;
  }
}
