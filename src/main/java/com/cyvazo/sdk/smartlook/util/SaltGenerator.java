/*
 * Builds random strings from fixed alphabets, with a new SecureRandom on each call. generateSalt
 * is generateSaltOfLength(18) over 26 upper-case letters and 10 digits. generateToken makes 10
 * characters from a 64-symbol set that adds lower-case letters, '-' and '_'.
 */
package com.cyvazo.sdk.smartlook.util;

import java.security.SecureRandom;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SaltGenerator
{
    public static final SaltGenerator INSTANCE;
    
    static {
        INSTANCE = new SaltGenerator();
    }
    
    private SaltGenerator() {
    }
    
    @NotNull
    public static final String generateSalt() {
        return generateSaltOfLength(18);
    }
    
    @NotNull
    public static final String generateToken() {
        final char[] array = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz".toCharArray();
        final StringBuilder sb = new StringBuilder();
        final Random random = new SecureRandom();
        while (sb.length() < 10) {
            // nextInt(array.length) gives an index from 0 to 63, so each of the 64 symbols is
            // equally likely at every position.
            sb.append(array[random.nextInt(array.length)]);
        }
        final String string = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(string, "salt.toString()");
        return string;
    }
    
    @NotNull
    public static final String generateSaltOfLength(final int n) {
        final char[] array = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".toCharArray();
        final StringBuilder sb = new StringBuilder();
        final Random random = new SecureRandom();
        // The loop stops once the length reaches n, so zero or a negative n yields an empty
        // string.
        while (sb.length() < n) {
            sb.append(array[random.nextInt(array.length)]);
        }
        final String string = sb.toString();
        Intrinsics.checkExpressionValueIsNotNull(string, "salt.toString()");
        return string;
    }
}
