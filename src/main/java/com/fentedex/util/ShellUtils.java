package com.fentedex.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs commands in a shell ("su" when root is asked for, else "sh") through Runtime.exec.
 */
public class ShellUtils {

    public static class CommandResult {
        // -1 when the shell could not be run
        public int exitCode;
        public String output;
        public String errorOutput;

        public CommandResult(int exitCode, String output, String errorOutput) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorOutput = errorOutput;
        }
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot, false);
    }

    public static CommandResult execCommand(List<String> commands, boolean isRoot) {
        return execCommand(commands.toArray(new String[commands.size()]), isRoot, false);
    }

    // Keeps the line breaks of the output.
    public static CommandResult execCommandForMultiLineOutput(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCommand(commands, isRoot, true);
    }

    private static CommandResult execCommand(String[] commands, boolean isRoot, final boolean multiLine) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command != null)
                    os.write((command + "\n").getBytes());
            }
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            // The error stream is read beside the output, so neither pipe fills while the other is read.
            final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            FutureTask<String> error = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return read(errorReader, multiLine);
                }
            });
            new Thread(error).start();
            String output = read(new BufferedReader(new InputStreamReader(process.getInputStream())), multiLine);
            return new CommandResult(process.waitFor(), output, error.get());
        } catch (Exception e) {
            return new CommandResult(-1, null, String.valueOf(e.getMessage()));
        } finally {
            if (process != null)
                process.destroy();
        }
    }

    private static String read(BufferedReader reader, boolean multiLine) throws Exception {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (multiLine && sb.length() > 0)
                sb.append('\n');
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }
}
