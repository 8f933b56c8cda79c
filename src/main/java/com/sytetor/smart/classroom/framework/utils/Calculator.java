/*
 * Parses a formula into a list of numbers and a list of operators, then evaluates it in one
 * left-to-right pass. × and ÷ fold into the current term. Each + or - adds the finished term into
 * the sum, using the sign of the operator that came before that term. Division keeps SCALE decimal
 * places, rounded half up. Any operator other than + - × ÷ throws IllegalArgumentException.
 */
package com.sytetor.smart.classroom.framework.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a formula such as "12+5×3=" with × and ÷ before + and -. "=" is skipped.
 */
public class Calculator {
    /**
     * Digits kept after the point by each division: 1÷3 gives 0.3333333333.
     */
    private static final int SCALE = 10;

    /**
     * The result as text without trailing zeros, so a whole result reads "27", not "27.0".
     */
    public String calculate(String formula) {
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            if (Character.isDigit(c) || c == '.') {
                number.append(c);
            } else if (c == '=') {
                continue;
            } else {
                // Each operator closes the number typed before it. A leading operator, or two
                // operators in a row, leaves the builder empty, and new BigDecimal("") throws
                // NumberFormatException.
                numbers.add(new BigDecimal(number.toString()));
                number.setLength(0);
                operators.add(operator(c));
            }
        }
        // The last number has no operator after it, so it is added here. "12+5×3=" gives numbers
        // [12, 5, 3] and operators [+, ×].
        numbers.add(new BigDecimal(number.toString()));

        BigDecimal sum = BigDecimal.ZERO;
        char pending = '+';
        // Trace of "12+5×3=": term starts at 12. The + adds 12 to sum (pending is '+') and makes 5
        // the term. The × makes the term 15. The final step at the end gives 12 + 15 = 27.
        BigDecimal term = numbers.get(0);
        for (int i = 0; i < operators.size(); i++) {
            char op = operators.get(i);
            BigDecimal next = numbers.get(i + 1);
            if (op == '×') {
                term = term.multiply(next);
            } else if (op == '÷') {
                term = term.divide(next, SCALE, RoundingMode.HALF_UP);
            } else {
                // A + or - ends the current term, which takes the sign of the previous additive
                // operator. The first term always takes '+'.
                sum = pending == '+' ? sum.add(term) : sum.subtract(term);
                pending = op;
                term = next;
            }
        }
        sum = pending == '+' ? sum.add(term) : sum.subtract(term);
        // A zero result, such as 0÷3 at scale 10, is written as "0" without passing through
        // stripTrailingZeros.
        if (sum.signum() == 0) {
            return "0";
        }
        // toPlainString avoids exponent form: 2700 strips to 2.7E+3, which toString would print as
        // "2.7E+3", while this prints "2700".
        return sum.stripTrailingZeros().toPlainString();
    }

    /**
     * Returns the same character for each of the four accepted operators. Any other character,
     * such as '*' or 'x' written for '×', throws.
     */
    private char operator(char c) {
        switch (c) {
            case '+':
                return '+';
            case '-':
                return '-';
            case '×':
                return '×';
            case '÷':
                return '÷';
            default:
                throw new IllegalArgumentException("Unknown operator: " + c);
        }
    }
}
