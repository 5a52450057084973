/*
 * Routes each log line to the MMFile bound to the strategy registered for its tag, writing the
 * current epoch-millisecond time ahead of the value.
 */
package com.mm.mmfile;

class StrategyWriter implements LogListener {

    @Override
    public void onLog(String tag, String value) {
        StrategyConfig strategyConfig = StrategyRegistry.findStrategy(tag);
        MMFile mmFile = MMFile.forConfig(strategyConfig.getConfig());
        if (mmFile == null) {
            // Fails loudly when the strategy's config has no MMFile instance, so the line is not
            // written.
            throw new RuntimeException(tag + " do not bind strategy: " + strategyConfig);
        }
        writeWithTime(mmFile, tag, value);
    }

    private static void writeWithTime(MMFile mmFile, String tag, String... values) {
        // The timestamp goes at index 0 and the values shift one place right: ("a") becomes [now,
        // "a"].
        String[] array = new String[values.length + 1];
        System.arraycopy(values, 0, array, 1, values.length);
        array[0] = String.valueOf(System.currentTimeMillis());
        mmFile.write(tag, array);
    }
}
