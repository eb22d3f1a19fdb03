// Stand-in for Minecraft (not served by any reachable registry): Text, here a plain string.
package net.minecraft;

public class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    /** Text.literal */
    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    /** Text.of */
    public static class_2561 method_30163(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        // Minecraft's toString isn't plain text.
        return string;
    }
}
