/*
 * Pins down how Version compares dotted numbers of any length and how Arguments splits -name=value
 * options, bare -switches and plain words, with worked inputs for each rule.
 */
package com.wellarel.fastdraw.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of Version and Arguments that the updater's decisions rest on.
 */
public class VersionArgumentsTest {

	enum Size { SMALL, BIG }

	@Test
	public void versionsOfDifferentLengthsAreOrdered() {
		assertTrue(new Version("1.2.1").isGreaterThan(new Version("1.2")));
		// Parts compare as numbers, not text: at the second part 10 > 9, so 1.10 beats 1.9.9, and
		// missing parts count as 0, so 2 is less than 2.0.1.
		assertTrue(new Version("1.10").isGreaterThan(new Version("1.9.9")));
		assertTrue(new Version("1.2").isLessThan(new Version("1.2.1")));
		assertEquals(-1, new Version("2").compareTo(new Version("2.0.1")));
		assertEquals(1, new Version("3").compareTo(new Version("2.9")));
	}

	@Test
	public void trailingZerosAreEqualWithEqualHashCode() {
		Version a = new Version("1.2.0.0");
		Version b = new Version("1.2");
		assertEquals(a, b);
		// Versions that are equal must also hash equally, so they work as the same key in hashed
		// collections.
		assertEquals(a.hashCode(), b.hashCode());
		assertEquals(0, a.compareTo(b));
		assertFalse(a.isGreaterThan(b));
	}

	@Test
	public void separatorsAndNonNumberPartsAreParsed() {
		// Surrounding spaces are trimmed, and _ ; / and , each separate parts just as a dot does.
		assertEquals(new Version(1, 2, 3, 4, 5), new Version(" 1_2;3/4,5 "));
		// A part that is not a number is read as 0.
		assertEquals("1.0.3", new Version("1.x.3").toString());
	}

	@Test
	public void argumentsAreSplitIntoNamedSwitchesAndPlain() {
		Arguments args = new Arguments(new String[] {"-sport=football", "-debug", "file.fdp", "-size=big", "-x=a=b", "other"});
		assertEquals("football", args.getArg("sport"));
		// Only the first = splits, so -x=a=b gives the value a=b.
		assertEquals("a=b", args.getArg("x"));
		assertTrue(args.getSwitch("debug"));
		// A -name=value argument is not a switch, and plain words are kept in order for getOther.
		assertFalse(args.getSwitch("sport"));
		assertNull(args.getArg("file.fdp"));
		assertEquals(List.of("file.fdp", "other"), args.getOther());
		assertEquals(Size.BIG, args.getEnum("size", Size.SMALL));
		// getEnum maps big to BIG and falls back to the default when the value names no constant
		// or the argument is missing.
		assertEquals(Size.SMALL, args.getEnum("sport", Size.SMALL));
		assertEquals(Size.SMALL, args.getEnum("missing", Size.SMALL));
	}
}
