/*
 * Evaluates the bracketed conditions of survey items against the answers held by a SurveyInstance.
 * A condition string is split on '|' into alternatives tried in order. Each alternative is either
 * a single ans(...) or hasans(...) test, or a chain of bracketed tests joined by AND and OR that
 * ends in an A or D action. splitAndOrExpression turns a chain into a token list and
 * evaluateAndOrVector reduces it, calling evaluateAndOrExpression on each operand, which recurses
 * into nested brackets. validateExpression compares one stored answer with a value according to
 * the answer's type code.
 */
package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.Script;
import com.dorvovik.net.AnswerPacket;

import java.util.Vector;

/*
This file contains static code for evaluating 
conditions within [] in the Compass survey language.
*/
public class ExpressionEvaluator {
  
  /**
   * Splits a chain into a flat list of operands, "AND", "OR" and an optional final "A" or "D".
   * Bracket depth is tracked so that only top-level brackets delimit operands, while inner
   * brackets and operators stay inside the operand text. Spaces are never copied into operands.
   * Example: "[ans(q1,=,2)] AND [hasans(q2)] A" gives ["ans(q1,=,2)", "AND", "hasans(q2)", "A"].
   * An unbalanced bracket is logged and gives an empty list.
   */
  private static Vector splitAndOrExpression(String expr) {
    expr = expr.trim();
    if (expr.length() == 0) return new Vector();
    StringBuffer token = new StringBuffer();
    Vector list = new Vector();
    int level = 0;
    for (int i = 0; i < expr.length(); i++) {
      char c = expr.charAt(i);
      // tok is the text gathered before the current character, trimmed and stripped of edge
      // commas; it decides whether there is a pending operand to flush.
      String tok = token.toString().trim();
      tok = removeExcessSeparator(tok);
      // A '[' at depth 0 closes any pending operand and is itself dropped; deeper brackets are
      // kept as text.
      if (c == '[') {
        if (tok.length() != 0 && level == 0) {
          list.addElement(tok);
          token = new StringBuffer();
        } else if (level != 0) token.append(c);
        level++;
      } else if (c == ']') {
        // The ']' that closes a top-level group flushes the group's contents as one operand.
        level--;
        if (tok.length() != 0 && level == 0) {
          list.addElement(tok);
          token = new StringBuffer();
        } else if (level != 0) token.append(c);
      } else if ((c == 'A' || c == 'D') && i == expr.length()-1)  {
        if (level == 0) {
          if (tok.length() != 0) {
            list.addElement(tok);
            token = new StringBuffer();
            list.addElement(String.valueOf(c));
          } else {
            list.addElement(String.valueOf(c));
            token = new StringBuffer();
          }
        } else {
          // trailing action inside an unclosed bracket
          Console.println("Invalid expression: " + expr);
          return new Vector();
        }
      } else if (isOperatorAt(expr, i, "OR")) {
        if (level == 0) {
          if (tok.length() != 0) {
            list.addElement(tok);
            token = new StringBuffer();
            list.addElement("OR");
          } else {
            list.addElement("OR");
            token = new StringBuffer();
          }
        } else {
          token.append("OR");
        }
        // Skips the R of OR; the loop's own increment moves past it.
        i++;
      } else if (isOperatorAt(expr, i, "AND")) {
        if (level == 0) {
          if (tok.length() != 0) {
            list.addElement(tok);
            token = new StringBuffer();
            list.addElement("AND");
          } else {
            list.addElement("AND");
            token = new StringBuffer();
          }
        } else {
          token.append("AND");
        }  
        // Skips N and D; the loop's own increment then moves past the word.
        i+=2;  
      } else {
        if (c != ' ') token.append(c);
      }
    }
    // Flushes a final operand that was not closed by a bracket, such as a bare test after the last
    // operator.
    String tok = token.toString().trim();
    if (tok.length() != 0 && level == 0) {
      list.addElement(removeExcessSeparator(token.toString().trim()));
    }
    if (level != 0) {
      // invalid expression
      Console.println("Invalid expression: " + expr);
      return new Vector();
    }
    return list;
  }
  
  /**
   * AND or OR counts as an operator only as a whole word, not inside an id or value such as
   * COLOR or BRAND.
   */
  private static boolean isOperatorAt(String expr, int i, String word) {
    // Example: in "COLOR" the OR at index 3 follows L, a word character, so it is rejected.
    int end = i + word.length();
    return expr.startsWith(word, i) && (i == 0 || !isWordChar(expr.charAt(i - 1)))
        && (end == expr.length() || !isWordChar(expr.charAt(end)));
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  /**
   * Tells the evaluators whether text without brackets still needs splitting into a chain.
   */
  private static boolean hasAndOr(String expr) {
    for (int i = 0; i < expr.length(); i++) {
      if (isOperatorAt(expr, i, "AND") || isOperatorAt(expr, i, "OR")) return true;
    }
    return false;
  }

  /**
   * Strips commas left from separators next to brackets, only at the ends, so commas inside an
   * operand such as ans(q1,=,2) stay.
   */
  private static String removeExcessSeparator(String expr) {
    expr = expr.trim();
    while(expr.startsWith(",")) {
      expr = expr.substring(1);
    }
    while(expr.endsWith(",")) {
      expr = expr.substring(0,expr.length()-1);
    }
    return expr;
  }
  
  
  /**
   * Reduces the token list in place to one truth value. Every AND is folded before any OR, so AND
   * binds tighter. Each fold writes "true" or "false" into the operator slot and removes both
   * neighbours, and evaluateAndOrExpression accepts those literals in later folds. Example:
   * ["a","OR","b","AND","c"] becomes ["a","OR","r"], then ["r2"]. A trailing action after a
   * complete chain stays last, which validateItemCondition reads afterwards.
   */
  private static boolean evaluateAndOrVector(Vector list, SurveyInstance instance) {
    // A list of a lone operand, optionally followed by an action, such as ["x", "A"], has no
    // operator to reduce, so the operand is evaluated here.
    if (list.indexOf("AND") == -1 && list.indexOf("OR") == -1 && list.size() >= 1 && list.size() <= 2) {
      if (evaluateAndOrExpression((String)list.elementAt(0), instance)) {
        list.setElementAt("true",0);
      } else {
        list.setElementAt("false",0);
      }
    }
    
    int andIndex;
    // && short-circuits, so the right operand's test runs only when the left one holds.
    while ((andIndex = list.indexOf("AND")) != -1) {
      String tokAnd = (String)list.elementAt(andIndex);
      if ("AND".equals(tokAnd)) {
        if (evaluateAndOrExpression((String)list.elementAt(andIndex-1), instance) && evaluateAndOrExpression((String)list.elementAt(andIndex+1), instance)) {
          list.setElementAt("true",andIndex);
        } else {
          list.setElementAt("false",andIndex);
        } 
        // The right neighbour is removed first so that andIndex-1 still points at the left one.
        list.removeElementAt(andIndex+1);
        list.removeElementAt(andIndex-1);
      }
    }
    int orIndex;
    while ((orIndex = list.indexOf("OR")) != -1) {
      String tokOr = (String)list.elementAt(orIndex);
      if ("OR".equals(tokOr)) {
        if (evaluateAndOrExpression((String)list.elementAt(orIndex-1), instance) || evaluateAndOrExpression((String)list.elementAt(orIndex+1), instance)) {
          list.setElementAt("true",orIndex);
        } else {
          list.setElementAt("false",orIndex);
        }
        // Same order as for AND: removing the right neighbour first keeps orIndex-1 valid.
        list.removeElementAt(orIndex+1);
        list.removeElementAt(orIndex-1);
      }
    }
    
    // An empty list, as returned for an invalid split, yields false.
    if (!list.isEmpty() && "true".equals(list.elementAt(0)))
      return true;
    else
      return false;
  }
  
  
  /**
   * Evaluates one operand: a literal "true" or "false" produced by folding, a single ans or hasans
   * test, or, when brackets or AND/OR remain, a whole chain that is split and folded again, which
   * is how nested brackets recurse.
   */
  public static boolean evaluateAndOrExpression(String expr, SurveyInstance instance) {
  
    if (expr.indexOf("[") == -1 && expr.indexOf("]") == -1 && !hasAndOr(expr)) {
      if (expr.equals("true")) {
        return true;
      } else if (expr.equals("false")) {
        return false;
      }
    
      // All spaces are removed before the text is wrapped in parentheses and handed to the Script
      // parameter readers.
      while (expr.indexOf(" ") != -1) {
        expr = expr.substring(0,expr.indexOf(" ")) + expr.substring(expr.indexOf(" ")+1);
      }
      expr = "(" + expr + ")";
      String firstParam = Script.getFirstParameter(expr);
      if (firstParam.equals("ans")) {
        // Item and choice references are resolved through the instance; a null result or a missing
        // operator logs the test as invalid, and it counts as false.
        String ans_id = instance.resolveItemReference(Script.getSecondParameter(expr));
        String operator = Script.getParameter(expr,2);
        String right_op = instance.resolveChoiceReference(ans_id, Script.getParameter(expr,3));
      
      
        Console.println("ans_id " + ans_id + " operator: " + operator + " right_op: " + right_op);
      
        if (ans_id == null || operator == null || right_op == null) {
          Console.println("Invalid expression: " + expr);
        } else {
          // When no answer is stored for the item, the test is false.
          AnswerPacket answer = instance.getAnswer(ans_id);
          
          if (answer != null) {
            if (validateExpression(operator, right_op, answer)) {
              return true;
            }
          }
        }
      }
      if (firstParam.equals("hasans")) {
        // hasans(x)
        String ans_id = instance.resolveItemReference(Script.getSecondParameter(expr));
        if (ans_id == null) {
          Console.println("Invalid expression: " + expr);
        } else {
          AnswerPacket answer = instance.getAnswer(ans_id);
          if (answer != null) {
            return true;
          }
        }
      }
      // Any other first parameter, and every failed test above, ends here as false.
      return false;
    } else {
      Vector list = splitAndOrExpression(expr);
      return evaluateAndOrVector(list, instance);
    }
  }
  
  
  /**
   * Decides an item's condition, where null or empty means true. Otherwise the '|'-separated
   * alternatives are tried in order, and the first one whose test holds returns true for action A
   * and false otherwise. A failing or invalid alternative lets the next one run, and if none
   * decides the result is false. Example: "ans(q1,=,2,D)|A" gives false when q1 matches 2 and true
   * otherwise.
   */
  public static boolean validateItemCondition(SurveyInstance instance, CompassSurveyItem item) {
    
    String cond = item.getCondition();
    if (cond == null || cond.length() == 0) return true;
    
    String[] condList = ReactorController.splitString(cond,"|");
    
    for (int i = 0; i < condList.length; i++) {
      String c = condList[i];
      if (c.indexOf("[") == -1 && c.indexOf("]") == -1 && !hasAndOr(c)) {
        c = "(" + c + ")";
        
        String firstParam = Script.getFirstParameter(c);
        
        // An alternative the Script reader cannot parse is skipped.
        if (firstParam == null) continue;
        
        // A bare A or D decides without any test.
        if (firstParam.equals("A")) {
          return true;
        }
        if (firstParam.equals("D")) {
          return false;
        }
        if (firstParam.equals("ans")) {
          
          String ans_id = instance.resolveItemReference(Script.getSecondParameter(c));
          String operator = Script.getParameter(c,2);
          String right_op = instance.resolveChoiceReference(ans_id, Script.getParameter(c,3));
          // The fourth parameter is the action; once the test holds, any action other than A
          // returns false.
          String action = Script.getParameter(c,4);
          Console.println("ans_id " + ans_id + " operator: " + operator + " right_op: " + right_op + " " + action);
          
          if (ans_id == null || operator == null || right_op == null || action == null) {
            Console.println("Invalid expression: " + c);
          } else {
            AnswerPacket answer = instance.getAnswer(ans_id);

            if (answer != null) {
              if (ExpressionEvaluator.validateExpression(operator, right_op, answer)) {
                // do action
                if (action.equals("A")) {
                  return true;
                }
                return false;
              }
            }
          }
        }
        if (firstParam.equals("hasans")) {
          // hasans(x)
          String ans_id = instance.resolveItemReference(Script.getSecondParameter(c));
          // For hasans the action is the third parameter, read here into operator; an existing
          // answer returns true only for A.
          String operator = Script.getParameter(c,2);
          if (ans_id == null || operator == null) {
            Console.println("Invalid expression: " + c);
          } else {
            AnswerPacket answer = instance.getAnswer(ans_id);
            if (answer != null) {
              if (operator.equals("A")) {
                return true;
              }
              return false;
            }
          }
        }
      } else {
        // A chain that holds decides by its last token after folding; if that is neither A nor D,
        // the next alternative runs.
        Vector list = splitAndOrExpression(c);
        if ((evaluateAndOrVector(list, instance))) {
          if ("A".equals((String)list.lastElement())) return true;
          else if ("D".equals((String)list.lastElement())) return false;
        }
      }
    }
    return false;
  }
  
  /**
   * Type 10 compares answerNumber with an integer, and type 45 asks whether the option numbered
   * right_op is selected. Type 9 compares the typed text, numerically when both sides parse as
   * integers, and type 11 compares answerNumber numerically. Parse errors and other exceptions are
   * logged and give false, as does any operator a type does not handle.
   */
  public static boolean validateExpression(String operator, String right_op, AnswerPacket answer) {
    boolean optionSelected = false;
    // Any operator containing '=' other than "!=" counts as equality, so ">=" sets both equalOp
    // and greaterThanOp. Equality is tested first, then the strict comparison: ">=" with
    // answerNumber 5 and right_op 5 is true by equality, and with 6 it is true by 6 > 5.
    boolean equalOp = ((operator.equals("!=") == false) && (operator.indexOf('=') != -1));
    boolean greaterThanOp = operator.startsWith(">");
    boolean lessThanOp = operator.startsWith("<");
    
    int type = answer.getType();
    
    try {
      if (type == 10) {
        // A right_op that is not an integer throws here and is caught below, giving false.
        int num = Integer.parseInt(right_op.trim());
        if (equalOp && answer.answerNumber == num) {
          return true;
        } else if (operator.equals("!=")) {
          return answer.answerNumber != num;
        } else if (greaterThanOp) {
          return answer.answerNumber > num;
        } else {
          return lessThanOp && answer.answerNumber < num;
        }
      } else if (type == 45) {
        optionSelected = answer.isSelected(Integer.parseInt(right_op));
        // Only equality and "!=" are handled for this type; other operators fall through to the
        // end and give false.
        if (equalOp) {
          return optionSelected;
        } else if (operator.equals("!=")) {
          return !optionSelected;
        }
      }
      boolean isNumerical = type == 11;
      int num = answer.answerNumber;
      
      if (type == 9) {
        try {
          // Both parses must succeed for a numeric comparison; if either fails, the exception is
          // swallowed and the text comparison below is used.
          num = Integer.parseInt(answer.inputAnswer);
          Integer.parseInt(right_op);
          isNumerical = true;
        } catch (Exception ex) {
        }
        
        if (isNumerical == false) {
          // Text equality ignores case, while contains and !contains use the case-sensitive
          // indexOf.
          if (equalOp) {
            return answer.inputAnswer.equalsIgnoreCase(right_op);
          } else if (operator.equals("!=")) {
            return !answer.inputAnswer.equalsIgnoreCase(right_op);
          } else if (operator.startsWith("contains")) {
            int pos = answer.inputAnswer.indexOf(right_op);
            return (pos != -1);
          } else if (operator.startsWith("!contains")) {
            int pos = answer.inputAnswer.indexOf(right_op);
            return (pos == -1);
          }
        }
      }
      
      // Reached by type 11 and by type 9 text that parsed; num holds answerNumber or the parsed
      // text.
      if (isNumerical) {
        int val = Integer.parseInt(right_op);
        if (equalOp && num == val) {
          return true;
        } else if (operator.equals("!=")) {
          return num != val;
        } else if (greaterThanOp) {
          return num > val;
        } else if (lessThanOp) {
          return num < val;
        }
      }
      Console.println("Condition or not implemented for answer type " + type);
    } catch (Exception e) {
      Console.println("validateExpression() failed, operator:" + operator + " right_op:" + right_op + " answer type:" + type);
    }
    return false;
  }
  
  
  
  
}
