// Stand-in for Brigadier (not served by any reachable registry): holds the registered command
// trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Each token goes to the first child that the source may use and that accepts it; the last
     * node reached must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String token : tokenize(input)) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            // First accepting child in registration order wins; Brigadier prefers a matching
            // literal over arguments.
            for (ArgumentBuilder<S, ?> child : children) {
                if (!child.getRequirement().test(source)) continue;
                try {
                    if (child.accepts(token, arguments)) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Splits the line at spaces; a "quoted string" with \" and \\ escapes is one token.
     */
    private static List<String> tokenize(String input) throws CommandSyntaxException {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < input.length()) {
            char c = input.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '"') {
                StringBuilder token = new StringBuilder();
                for (i++; i < input.length() && input.charAt(i) != '"'; i++) {
                    if (input.charAt(i) == '\\' && i + 1 < input.length()) i++;
                    token.append(input.charAt(i));
                }
                if (i++ >= input.length()) throw new CommandSyntaxException("Unclosed quoted string: " + input);
                tokens.add(token.toString());
            } else {
                int end = input.indexOf(' ', i);
                if (end < 0) end = input.length();
                tokens.add(input.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }
}
