/*
 * Puts apps with ads first by swapping the arguments: compare(noAd, withAd) is
 * Boolean.compare(true, false), which is 1, so the app without ads sorts after.
 */
package com.utils;

import com.model.Program;

import java.util.Comparator;

/**
 * Apps with ads come first; otherwise the order stays, as Collections.sort is stable.
 */
public class ComparatorProgram implements Comparator<Program> {
	@Override
	public int compare(Program lhs, Program rhs) {
		return Boolean.compare(rhs.isHaveAd(), lhs.isHaveAd());
	}
}
