// Stand-in for Brigadier (not served by any reachable registry): true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Parses a whole token, where Brigadier's version reads it from a StringReader.
 */
public class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() {
        return new BoolArgumentType();
    }

    public static boolean getBool(CommandContext<?> context, String name) {
        return context.getArgument(name, Boolean.class);
    }

    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        if (token.equals("true") || token.equals("false")) return Boolean.parseBoolean(token);
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '%s'".formatted(token));
    }
}
