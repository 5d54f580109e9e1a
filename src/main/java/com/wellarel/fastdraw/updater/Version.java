/*
 * Parses version strings into integer parts and compares them part by part. Missing parts count as
 * zero, so "1.2" equals "1.2.0", and the comparisons, equals and hashCode all follow this rule.
 */
package com.wellarel.fastdraw.updater;

import java.util.Arrays;

public class Version implements Comparable<Version> {

    private final int[] values;
    
    public Version(String version) {

        if (version == null) {
            values = new int[]{1, 0, 0};
        } else {
			// The separators are space, underscore, tab, semicolon, colon, slash, dot and comma.
			// For example, "1.8.0_292" gives [1,8,0,292], and "2.0b" gives [2,0] because the part
			// that does not parse becomes 0.
			String[] s = version.trim().split("[ _\t;:/\\.,]");
            values = new int[s.length];
            for (int i = 0; i < s.length; i++) {
                try {
                    values[i] = Integer.parseInt(s[i]);
                } catch (Exception e) {
                    values[i] = 0;
                }
            }
        }
    }


    /**
     * Copied so that later changes to the caller's array do not alter this version.
     */
    public Version(int... v) {
        values = new int[v.length];
        System.arraycopy(v, 0, values, 0, v.length);
    }


    public static Version getJavaVersion() {
        return new Version(System.getProperty("java.version"));
    }


    public int getValue(int p) {
        try {
            // An index past the end returns 0, which pads the shorter version with zeros in every
            // comparison.
            return values[p];
        } catch (Exception e) {
            return 0;
        }
    }


    public int getMajor() {
        return getValue(0);
    }


    public int getMinor() {
        return getValue(1);
    }


    public int getRevision() {
        return getValue(2);
    }


    public int getUpdate() {
        return getValue(3);
    }


    public int getValueCount() {
        return values.length;
    }


    public int compareTo(Version v) {
        if (v == null) {
            throw new NullPointerException();
        }
        // -1 = this < v
        //  0 = this = v
        // +1 = this > v
        if (this.equals(v)) {
            return 0;
        } else if (this.isGreaterThan(v)) {
            return 1;
        } else {
            return -1;
        }
    }


    public boolean isGreaterThan(Version v) {
        int count = Math.max(getValueCount(), v.getValueCount());
        for (int i = 0; i < count; i++) {
			if (getValue(i) > v.getValue(i)) {
				return true;
			} else if (getValue(i) < v.getValue(i)) {
				return false;
			}
        }
        return false;
    }


    public boolean isLessThan(Version v) {
        int count = Math.max(getValueCount(), v.getValueCount());
        for (int i = 0; i < count; i++) {
			if (getValue(i) < v.getValue(i)) {
				return true;
			} else if (getValue(i) > v.getValue(i)) {
				return false;
			}
        }
        return false;
    }


    public boolean isAtLeast(Version v) {
        return !isLessThan(v);
    }


    public boolean isAtMost(Version v) {
        return !isGreaterThan(v);
    }


    /**
     * Equal when every part matches after zero padding, so [1,2] equals [1,2,0].
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Version v = (Version) o;
        int count = Math.max(getValueCount(), v.getValueCount());
        for (int i = 0; i < count; i++) {
			if (getValue(i) > v.getValue(i)) {
				return false;
			} else if (getValue(i) < v.getValue(i)) {
				return false;
			}
        }
        return true;
    }


    @Override
    public int hashCode() {
        if (values == null) {
            return 0;
        }
        // trailing zeros are ignored, as in equals
        int length = values.length;
        // Dropping trailing zeros makes [1,2,0,0] and [1,2] hash the same, as equals requires.
        while (length > 0 && values[length - 1] == 0) {
            length--;
        }
        return Arrays.hashCode(Arrays.copyOf(values, length));
    }


    @Override
    public String toString() {
		// Prints every stored part, including trailing zeros; null input prints "1.0.0".
		StringBuilder sb = new StringBuilder(String.valueOf(getValue(0)));

		for (int i = 1; i < values.length; i++) {
			sb.append('.').append(getValue(i));
		}
        return sb.toString();
    }


}
