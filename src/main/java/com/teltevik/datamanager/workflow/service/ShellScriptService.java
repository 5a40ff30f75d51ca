/*
 * Runs an external program directly, without a shell, and returns its standard output with a "\n"
 * after each line. Both overloads start the process and pass it to readOutput, which waits for it
 * to exit before reading.
 */
package com.teltevik.datamanager.workflow.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.stereotype.Service;

/**
 * Runs a command without a shell and returns its standard output.
 */
@Service
public class ShellScriptService {

    /**
     * The command line is split on whitespace, as Runtime.exec(String) does.
     */
    public String executeCommand(String command)throws Exception{
        return readOutput(Runtime.getRuntime().exec(command));
    }

    /**
     * The command is split on whitespace, and filePath is appended as one last argument without
     * being split. For example, "ls -l" with "/tmp/a b" runs ls with the arguments -l and "/tmp/a
     * b".
     */
    public String executeCommand(String command, String filePath)throws Exception{
        List<String> args = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(command);
        while (tokenizer.hasMoreTokens()) {
            args.add(tokenizer.nextToken());
        }
        args.add(filePath);
        return readOutput(Runtime.getRuntime().exec(args.toArray(new String[0])));
    }

    private String readOutput(Process p)throws Exception{
        StringBuffer output = new StringBuffer();
        try {
            // The exit code returned by waitFor is discarded, so a failing command still returns
            // whatever it printed.
            p.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = "";
            // Every line gets a "\n", including the last one. Output "a" gives "a\n", and no
            // output gives "".
            while ((line = reader.readLine()) != null) {
                output.append(line + "\n");
            }
        }catch (Exception e){
            throw e;
        }
        return output.toString();
    }
}
