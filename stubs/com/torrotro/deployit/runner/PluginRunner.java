package com.torrotro.deployit.runner;

import com.torrotro.deployit.plugin.api.flow.ExecutionContext;
import com.torrotro.deployit.plugin.api.flow.Step;
import com.torrotro.deployit.plugin.api.flow.StepExitCode;
import com.torrotro.deployit.plugin.api.validation.Rule;
import com.torrotro.deployit.plugin.api.validation.ValidationContext;
import com.torrotro.deployit.plugin.api.validation.Validator;
import com.torrotro.deployit.plugin.overthere.CifsPasswordValidation;
import com.torrotro.deployit.plugin.overthere.CifsUsernameValidation;
import com.torrotro.deployit.plugin.overthere.Host;
import com.torrotro.deployit.plugin.overthere.SmbPasswordValidation;
import com.torrotro.deployit.plugin.overthere.SmbUsernameValidation;
import com.torrotro.deployit.plugin.remoting.scripts.ScriptUtils;
import com.torrotro.overthere.OverthereConnection;
import com.torrotro.overthere.OverthereFile;
import com.torrotro.overthere.cifs.CifsConnectionType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the deployment server's part, run from the command line:
 * <ul>
 * <li>{@code host ID name=value...}: builds a host, applies the rules of its protocol, then runs the
 * steps of its checkConnection control task;</li>
 * <li>{@code script DIR [FILE...]}: loads the scripts from the class path, dumps them at trace level
 * and uploads them to a local host.</li>
 * </ul>
 */
public class PluginRunner {

    public static void main(String[] args) throws Exception {
        System.exit(args[0].equals("host") ? host(args) : script(args));
    }

    @SuppressWarnings("unchecked")
    static int host(String[] args) throws Exception {
        Host host = new Host();
        host.setId(args[1]);
        for (String arg : Arrays.copyOfRange(args, 2, args.length)) {
            String[] nameValue = arg.split("=", 2);
            host.setProperty(nameValue[0], nameValue[0].equals("connectionType") ? CifsConnectionType.valueOf(nameValue[1]) : nameValue[1]);
        }

        List<String> errors = new ArrayList<>();
        ValidationContext validationContext = (format, formatArgs) -> errors.add(String.format(format, formatArgs));
        for (Class<?> ruleType : List.of(CifsPasswordValidation.class, CifsUsernameValidation.class, SmbPasswordValidation.class, SmbUsernameValidation.class)) {
            Rule rule = ruleType.getAnnotation(Rule.class);
            if (rule.type().startsWith(host.getProperty("protocol"))) {
                ((Validator<Host>) rule.clazz().getDeclaredConstructor().newInstance()).validate(host, validationContext);
            }
        }
        if (!errors.isEmpty()) {
            errors.forEach(System.out::println);
            return 1;
        }

        List<Step> steps = new ArrayList<>(host.checkConnection());
        steps.sort(Comparator.comparingInt(Step::getOrder));
        boolean allSucceeded = true;
        for (Step step : steps) {
            System.out.println("== " + step.getDescription());
            StepExitCode exitCode = step.execute(new ExecutionContext() {
                public void logOutput(String output) {
                    System.out.println(output);
                }

                public void logError(String error) {
                    System.out.println("ERROR " + error);
                }

                public void logError(String error, Throwable t) {
                    logError(error + " " + t.getMessage());
                }
            });
            System.out.println("== " + exitCode);
            allSucceeded &= exitCode == StepExitCode.SUCCESS;
        }
        return allSucceeded ? 0 : 1;
    }

    static int script(String[] args) throws Exception {
        StringBuilder b = new StringBuilder();
        ScriptUtils.appendScriptDir(args[1], b);
        ScriptUtils.appendScripts(Arrays.asList(args).subList(2, args.length), b);
        String scriptTemplateName = args[args.length - 1];
        System.setProperty("org.slf4j.simpleLogger.log." + PluginRunner.class.getName(), "trace");
        ScriptUtils.dumpScript(scriptTemplateName, b.toString(), LoggerFactory.getLogger(PluginRunner.class));

        Host host = new Host();
        host.setId("Infrastructure/localhost");
        host.setProperty("protocol", "local");
        try (OverthereConnection connection = host.getConnection()) {
            OverthereFile uploadedFile = ScriptUtils.uploadScript(connection, scriptTemplateName, b.toString());
            System.out.println("Uploaded " + uploadedFile.getPath() + ":");
            System.out.print(Files.readString(Path.of(uploadedFile.getPath())));
        }
        return 0;
    }
}
