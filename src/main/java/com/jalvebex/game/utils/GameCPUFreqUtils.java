package com.jalvebex.game.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The CPU's top clock in GHz (one decimal), from cpufreq; "0" when it can't be read. */
public class GameCPUFreqUtils {
    private static final String MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    public static String getCpuFreq() {
        try (BufferedReader reader = new BufferedReader(new FileReader(MAX_FREQ_PATH))) {
            long khz = Long.parseLong(reader.readLine().trim());
            return String.format(java.util.Locale.US, "%.1f", khz / 1000000.0);
        } catch (IOException | RuntimeException e) {
            return "0";
        }
    }
}
