package com.elvalio.itelmobiledialer.dialer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: boots the app under Robolectric (its host here) and hands a small console to
 * the user. Steps come from standard input, or from the script file named by -Dscript=FILE.
 * See {@link ConsoleSession} for the steps.
 */
public class Launch {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ConsoleSession.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
