/*
 * Decimal-exact add, subtract and rounding for weights, built on BigDecimal.
 */
package com.privivel.app.hzjykj.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算(重量)
 */
public class Arith {

	public static double add(double v1, double v2) {
		// valueOf goes through Double.toString, so add(0.1, 0.2) yields 0.3 rather than
		// 0.30000000000000004.
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	/**
	 * 四舍五入到scale位小数
	 * @param fixed true：固定scale位小数，如"30.00"；false：去掉末尾的0，如"30"、"30.5"，零为"0"
	 */
	public static String format(String v, int scale, boolean fixed) {
		BigDecimal b = new BigDecimal(v).setScale(scale, RoundingMode.HALF_UP);
		if (fixed) {
			return b.toPlainString();
		}
		// Zero is handled on its own so 0.00 always gives "0"; otherwise 30.50 gives "30.5".
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	public static String format(double v, int scale, boolean fixed) {
		// Going through Double.toString keeps 2.675 as "2.675", which rounds to 2.68 at scale 2.
		return format(Double.toString(v), scale, fixed);
	}

	public static String format(double v, int scale) {
		return format(v, scale, true);
	}
}
