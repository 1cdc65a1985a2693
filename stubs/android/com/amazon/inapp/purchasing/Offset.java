// Stand-in for the Amazon in-app purchasing SDK, which can't be had here: a plain local store
// that takes no payments. Answers come back on the main thread; purchases only succeed when a
// test turns them on with PurchasingManager.setPurchasesSucceedAs.
package com.amazon.inapp.purchasing;

/**
 * A position in the list of purchases the local user owns. Anything that is
 * not a non-negative decimal index reads as {@link #BEGINNING}.
 */
public final class Offset {
	public static final Offset BEGINNING = new Offset(0);

	private static final String BEGINNING_TEXT = "BEGINNING";

	private final int index;

	private Offset(int index) {
		this.index = index;
	}

	public static Offset fromString(String text) {
		if (text == null) {
			return BEGINNING;
		}
		final String trimmed = text.trim();
		if (BEGINNING_TEXT.equals(trimmed)) {
			return BEGINNING;
		}
		try {
			final int parsed = Integer.parseInt(trimmed);
			if (parsed <= 0) {
				return BEGINNING;
			}
			return new Offset(parsed);
		} catch (NumberFormatException e) {
			return BEGINNING;
		}
	}

	int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		if (index == 0) {
			return BEGINNING_TEXT;
		}
		return Integer.toString(index);
	}
}
