package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.Script;
import com.dorvovik.net.AnswerPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Resolves operands, functions and variables of a running survey, and makes the single
 * comparisons that ExpressionResolver splits a condition into.
 *
 * Built-in functions: ans(ref), hasans(ref), anscount(ref), var(name), loopcount([ref[,diff]]),
 * isoverquota(name) and menustate(menu,item). Any other function is offered to the plugins with the
 * "compassResolveFunction" hook (keys "function" and "survey_instance"); a plugin that knows it
 * puts an OperandValue under "value".
 */
public class SurveyExpressionEvaluator implements ExpressionResolver.ExpressionEvaluator {

    private static final Pattern FUNCTION_CALL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*\\(.*\\)", Pattern.DOTALL);

    private SurveyInstance instance;

    public ExpressionResolver expressionResolver;

    /**
     * A resolved operand. Plugins answering "compassResolveFunction" hand their result in one.
     */
    public class OperandValue {
        public String valueStr;

        public OperandValue(String valueStr) {
            this.valueStr = valueStr;
        }
    }

    public SurveyExpressionEvaluator(SurveyInstance instance) {
        this.instance = instance;
        this.expressionResolver = new ExpressionResolver(this);
    }

    /**
     * True when the expression is a call of the named function, e.g. isFunction("gpmvar(x)",
     * "gpmvar"). Names are compared without regard to case.
     */
    public static boolean isFunction(String expression, String functionName) {
        if (expression == null) {
            return false;
        }
        return expression.trim().toLowerCase().startsWith(functionName.toLowerCase() + "(");
    }

    private static boolean isFunctionCall(String text) {
        return FUNCTION_CALL.matcher(text).matches();
    }

    /**
     * Resolves a function call. Quoted text is unquoted; other text is looked up as a variable
     * (first in the given variables, then in the survey's) when resolveVariables is set, and is
     * otherwise returned as it is, so an item reference such as the target of goto(q5) passes
     * unchanged.
     */
    public OperandValue resolveFunction(String expression, boolean resolveVariables, Map<String, Object> variables) {
        String text = expression.trim();
        if (Script.isQuoted(text)) {
            return new OperandValue(Script.unquoteString(text));
        }
        if (!isFunctionCall(text)) {
            if (resolveVariables) {
                if (variables != null && variables.containsKey(text)) {
                    return new OperandValue(String.valueOf(variables.get(text)));
                }
                String value = instance.getVariable(text, null);
                if (value != null) {
                    return new OperandValue(value);
                }
            }
            return new OperandValue(text);
        }

        String name = text.substring(0, text.indexOf('(')).toLowerCase();
        String p1 = Script.getFirstParameter(text);
        String p2 = Script.getSecondParameter(text);

        if (name.equals("ans")) {
            AnswerPacket answer = instance.getAnswer(instance.resolveItemReference(p1.trim()));
            return new OperandValue(answer == null ? "" : answer.asString());
        }
        if (name.equals("hasans")) {
            AnswerPacket answer = instance.getAnswer(instance.resolveItemReference(p1.trim()));
            return new OperandValue(answer == null ? "0" : "1");
        }
        if (name.equals("anscount")) {
            return new OperandValue(instance.getAnswerCount(p1.trim()));
        }
        if (name.equals("var")) {
            return new OperandValue(instance.getVariable(p1.trim(), ""));
        }
        if (name.equals("loopcount")) {
            String loopId = (p1 == null || p1.trim().length() == 0) ? null : p1.trim();
            int diff = Script.getIntParameter(text, 1, 0);
            return new OperandValue(String.valueOf(instance.getLoopCount(loopId, diff)));
        }
        if (name.equals("isoverquota")) {
            return new OperandValue(instance.isOverQuota(Script.unquoteString(p1)));
        }
        if (name.equals("menustate")) {
            return new OperandValue(instance.getMenuStateFromAnswer(p1.trim(), p2.trim(), false));
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("function", text);
        params.put("survey_instance", instance);
        instance.reactorSection.getReactorController().getHookManager()
                .throwHook("compassResolveFunction", params);
        OperandValue value = (OperandValue) params.get("value");
        if (value != null) {
            return value;
        }
        Console.println("Unknown function " + text);
        return new OperandValue("");
    }

    public String resolveFunctionString(String expression, boolean resolveVariables) {
        return resolveFunction(expression, resolveVariables, null).valueStr;
    }

    /**
     * Resolves a variable name, a function call or quoted text to its value. A name that is no
     * variable stands for itself.
     */
    @Override
    public String resolveVariable(String variable) {
        return resolveFunctionString(variable, true);
    }

    /**
     * Resolves a folder's loop attributes: a function call, a reactor variable ("$name", through
     * the section's text variables) or a survey variable. Null when nothing resolves.
     */
    public String resolveFunctionOrReactorVariable(String value) {
        return afterLastAnswer(() -> {
            String text = value.trim();
            if (isFunctionCall(text)) {
                return resolveFunctionString(text, false);
            }
            if (text.startsWith("$")) {
                String result = instance.reactorSection.getVariableReplacement(text);
                return result.equals(text) ? null : result;
            }
            return instance.getVariable(text, null);
        });
    }

    /**
     * Evaluates a folder's loop_while condition.
     */
    public boolean evaluateLoopCondition(String condition) {
        return afterLastAnswer(() -> instance.evaluateCondition(condition));
    }

    /**
     * Loops are entered and ended, and a run ends, as the survey moves on from the question
     * answered last, so the variables its postconditions set count then, as they do for the
     * question that follows.
     */
    <T> T afterLastAnswer(Supplier<T> reading) {
        SurveyInstance.QuestionInstance last = instance.questionStack.isEmpty() ? null : instance.getActiveQuestion();
        boolean doingPostconditions = last != null && last.isDoingPostconditions;
        if (last != null) {
            last.isDoingPostconditions = true;
        }
        try {
            return reading.get();
        } finally {
            if (last != null) {
                last.isDoingPostconditions = doingPostconditions;
            }
        }
    }

    private String resolveOperand(String operand, Map<String, Object> variables) {
        String text = operand.trim();
        if (variables != null && variables.containsKey(text)) {
            return String.valueOf(variables.get(text));
        }
        return Script.unquoteString(expressionResolver.resolveValue(text));
    }

    private static boolean isTrue(String value) {
        return value != null && value.length() > 0 && !value.equals("0") && !value.equalsIgnoreCase("false");
    }

    private static Double toNumber(String value) {
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A lone operand is true unless it resolves to "", "0" or "false"; "!" negates an operand or a
     * parenthesized expression. Operands that are both numbers compare as numbers, others as text
     * without regard to case.
     */
    @Override
    public boolean evaluateExpression(String leftOperand, String operator, String rightOperand, Map<String, Object> variables) {
        if (leftOperand == null || leftOperand.length() == 0) {
            return false;
        }
        if (operator == null) {
            return isTrue(resolveOperand(leftOperand, variables));
        }
        if (operator.equals(ExpressionResolver.OPERATOR_NOT)) {
            return !expressionResolver.evaluateExpression(leftOperand, variables);
        }
        if (rightOperand == null) {
            Console.println("Missing right operand: " + leftOperand + operator);
            return false;
        }

        String left = resolveOperand(leftOperand, variables);
        String right = resolveOperand(rightOperand, variables);
        Double leftNumber = toNumber(left);
        Double rightNumber = toNumber(right);
        int comparison;
        if (leftNumber != null && rightNumber != null) {
            comparison = Double.compare(leftNumber, rightNumber);
        } else {
            comparison = left.compareToIgnoreCase(right);
        }

        if (operator.equals(ExpressionResolver.OPERATOR_EQUALS) || operator.equals("=")) {
            return comparison == 0;
        } else if (operator.equals(ExpressionResolver.OPERATOR_NOT_EQUAL)) {
            return comparison != 0;
        } else if (operator.equals(ExpressionResolver.OPERATOR_LESS_THAN)) {
            return comparison < 0;
        } else if (operator.equals(ExpressionResolver.OPERATOR_LESS_THAN_OR_EQUALS)) {
            return comparison <= 0;
        } else if (operator.equals(ExpressionResolver.OPERATOR_GREATER_THAN)) {
            return comparison > 0;
        } else if (operator.equals(ExpressionResolver.OPERATOR_GREATER_THAN_OR_EQUALS)) {
            return comparison >= 0;
        }
        Console.println("Unknown operator " + operator);
        return false;
    }
}
