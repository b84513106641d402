/*
 * Spells an amount of money in Vietnamese words ending in "Đồng". A long is cut into three-digit
 * groups from the right; read3Char spells each group, a scale word follows it, and replaceFirst
 * removes the phrase an all-zero group produces. Negative values get the "Âm" prefix. A double is
 * spelled as its integer part, then "Phẩy", then the digits after the point read as one whole
 * number, with each leading zero spoken as "Không".
 */
package org.util.convert;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurrencyVietnamese {

	/**
	 * Any character other than '0'..'9' yields an empty string.
	 */
	private static String readChar(char c) {

		String S = "";
		if (c == '0') {
			S = "Không";
		} else if (c == '1') {
			S = "Một";
		} else if (c == '2') {
			S = "Hai";
		} else if (c == '3') {
			S = "Ba";
		} else if (c == '4') {
			S = "Bốn";
		} else if (c == '5') {
			S = "Năm";
		} else if (c == '6') {
			S = "Sáu";
		} else if (c == '7') {
			S = "Bảy";
		} else if (c == '8') {
			S = "Tám";
		} else if (c == '9') {
			S = "Chín";
		}
		return S;
	}

	/**
	 * Spells a group of one to three digits. Examples: "105" gives "Một Trăm Linh Năm", "450"
	 * gives "Bốn Trăm Năm Mươi", and "215" gives "Hai Trăm Mười Lăm".
	 */
	private static String read3Char(String s) {
		char[] ch = s.toCharArray();
		if (ch.length == 3) {
			String ret = readChar(ch[0]) + " Trăm";
			// When both tens and units are zero nothing is added, so "300" is "Ba Trăm" and "000"
			// is "Không Trăm", the phrase the callers strip out.
			if (ch[1] == '0' && ch[2] == '0') {
			} else if (ch[1] == '0' && ch[2] != '0') {
				ret += " Linh " + readChar(ch[2]);
			} else if (ch[1] != '0' && ch[1] != '1' && ch[2] == '0') {
				ret += " " + readChar(ch[1]) + " Mươi";
			} else if (ch[1] == '1' && ch[2] == '0') {
				ret += " Mười";
			} else if (ch[1] == '1' && ch[2] != '0') {
				ret += " Mười " + readChar(ch[2]);
				// After "Mười", a units 5 is spoken "Lăm", so "115" ends "Mười Lăm".
				ret = ret.replace("Mười Năm", "Mười Lăm");
			} else {
				ret += " " + readChar(ch[1]) + " Mươi " + readChar(ch[2]);
				// The same rule after "Mươi": "125" gives "Một Trăm Hai Mươi Lăm".
				ret = ret.replace("Mươi Năm", "Mươi Lăm");
			}
			return ret;
		} else if (ch.length == 2) {
			String ret = "";
			if (ch[0] == '1' && ch[1] == '0') {
				ret += "Mười";
			} else if (ch[0] == '1' && ch[1] != '0') {
				ret += "Mười " + readChar(ch[1]);
				ret = ret.replace("Mười Năm", "Mười Lăm");
			} else {
				ret = readChar(ch[0]) + " Mươi";
				if (ch[1] == '0') {
				} else {
					ret += " " + readChar(ch[1]);
					ret = ret.replace("Mươi Năm", "Mươi Lăm");
				}
			}
			return ret;
		} else {
			// A one-digit group is just that digit's word, so 0 reads "Không".
			return readChar(ch[0]);
		}
	}

	public static String getString(long t) {
		if (t >= 0) {
			String s = String.valueOf(t);
			int l = s.length();
			// Example: 7 gives "Bảy Đồng".
			if (l <= 3) {
				return read3Char(s) + " Đồng";
			} else if (l > 3 && l <= 6) {
				String s1 = s.substring(l - 3, l);
				String s2 = s.substring(0, l - 3);

				// For 5000, s2 is "5" and s1 is "000", which gives "Năm Nghìn, Không Trăm Đồng".
				// The replaceFirst then makes it "Năm Nghìn Đồng".
				return (read3Char(s2) + " Nghìn, " + read3Char(s1) + " Đồng")
						.replaceFirst(", Không Trăm Đồng", " Đồng");

			} else if (l > 6 && l <= 9) {
				String s1 = s.substring(l - 3, l);
				String s2 = s.substring(l - 6, l - 3);
				String s3 = s.substring(0, l - 6);
				// For 1000001 the groups are "1", "000" and "001". The middle group's ", Không
				// Trăm Nghìn" is dropped, leaving "Một Triệu, Không Trăm Linh Một Đồng".
				return (read3Char(s3) + " Triệu, " + read3Char(s2)
						+ " Nghìn, " + read3Char(s1) + " Đồng")
						.replaceFirst(", Không Trăm Nghìn", "").replaceFirst(
								", Không Trăm Đồng", " Đồng");
			} else if (l > 9 && l <= 12) {
				String s1 = s.substring(l - 3, l);
				String s2 = s.substring(l - 6, l - 3);
				String s3 = s.substring(l - 9, l - 6);
				String s4 = s.substring(0, l - 9);

				return (read3Char(s4) + " Tỷ, " + read3Char(s3)
						+ " Triệu, " + read3Char(s2) + " Nghìn, "
						+ read3Char(s1) + " Đồng").replaceFirst(
						", Không Trăm Triệu", "").replaceFirst(
						", Không Trăm Nghìn", "").replaceFirst(
						", Không Trăm Đồng", " Đồng");
			} else if (l > 12 && l <= 15) {
				String s1 = s.substring(l - 3, l);
				String s2 = s.substring(l - 6, l - 3);
				String s3 = s.substring(l - 9, l - 6);
				String s4 = s.substring(l - 12, l - 9);
				String s5 = s.substring(0, l - 12);

				// The cleanup patterns all begin with a comma, so an all-zero group written before
				// "Tỷ" without a comma stays spelled out.
				return (read3Char(s5) + " Nghìn " + read3Char(s4) + " Tỷ, "
						+ read3Char(s3) + " Triệu, " + read3Char(s2)
						+ " Nghìn, " + read3Char(s1) + " Đồng")
						.replaceFirst(", Không Trăm Triệu", "").replaceFirst(
								", Không Trăm Nghìn", "").replaceFirst(
								", Không Trăm Đồng", " Đồng");
			} else if (l > 15 && l <= 18) {
				String s1 = s.substring(l - 3, l);
				String s2 = s.substring(l - 6, l - 3);
				String s3 = s.substring(l - 9, l - 6);
				String s4 = s.substring(l - 12, l - 9);
				String s5 = s.substring(l - 15, l - 12);
				String s6 = s.substring(0, l - 15);

				return (read3Char(s6) + " Triệu " + read3Char(s5)
						+ " Nghìn " + read3Char(s4) + " Tỷ, "
						+ read3Char(s3) + " Triệu, " + read3Char(s2)
						+ " Nghìn, " + read3Char(s1) + " Đồng")
						.replaceFirst(", Không Trăm Triệu", "").replaceFirst(
								", Không Trăm Nghìn", "").replaceFirst(
								", Không Trăm Đồng", " Đồng");
			} else {
				// Nineteen-digit values, including Long.MAX_VALUE, reach this fixed text instead
				// of words.
				return "someone say that: tài thánh, ko đọc được";
			}
		} else {
			// Negative amounts get the "Âm" prefix, and their absolute value is spelled; that of
			// Long.MIN_VALUE does not fit a long, and like Long.MAX_VALUE it has too many digits.
			return "Âm " + getString(t == Long.MIN_VALUE ? Long.MAX_VALUE : -t);
		}
	}

	// ---------------------------------- So le
	// ----------------------------------
	public static String getString(double t) {
		// as for a long; between -1 and 0 the integer part "-0" would lose the sign
		if (t < 0) return "Âm " + getString(-t);

		// The digits after the point are read as a long. Example: 12.05 gives 12 and 5.
		long integerPart = CurrencyVietnamese.getIntegerPart(t);
		String s = CurrencyVietnamese.getString(integerPart);

		// A whole-valued double such as 12.0 has fraction 0, so it is spelled exactly like the
		// long 12.
		long fraction = CurrencyVietnamese.getFraction(t);
		if (fraction > 0) {
			String s1 = CurrencyVietnamese.getString(fraction);
			// For 12.05, "Mười Hai Đồng" loses its "Đồng", then ", Phẩy " is added, then one
			// "Không " for the leading zero and "Năm Đồng". The result is "Mười Hai , Phẩy Không
			// Năm Đồng".
			return s.replace("Đồng", "")
					+ ", Phẩy "
					+ (CurrencyVietnamese.getFractionZeros(t) + s1);
		}
		return s;
	}

	private static long getIntegerPart(double t) {
		// Going through Double.toString and BigDecimal removes exponent notation: 1.0E7 becomes
		// "10000000" in plain form.
		BigDecimal dec = new BigDecimal(Double.toString(t));
		String s = dec.toPlainString();
		// Writes the plain form to standard output on every call.
		System.out.println("s = "+s);
		// Group 1 holds the optionally signed digits before the point, group 2 the digits after
		// it.
		Pattern p = Pattern.compile("([+|-]?\\d+)[.](\\d+)");
		Matcher m = p.matcher(s);
		if (m.find()) {
			return Long.parseLong(m.group(1));
		}
		// Plain forms without a point, such as "10000000", are parsed whole.
		return Long.parseLong(s);
	}

	private static long getFraction(double t) {
		BigDecimal dec = new BigDecimal(Double.toString(t));
		String s = dec.toPlainString();
		Pattern p = Pattern.compile("([+|-]?\\d+)[.](\\d+)");
		Matcher m = p.matcher(s);
		if (m.find()) {
			return Long.parseLong(m.group(2));
		}
		// No point in the plain form means there are no fraction digits.
		return 0;
	}

	private static String getFractionZeros(double t) {
		BigDecimal dec = new BigDecimal(Double.toString(t));
		String s = dec.toPlainString();
		Pattern p = Pattern.compile("([+|-]?\\d+)[.](\\d+)");
		Matcher m = p.matcher(s);
		String s3 = "";
		if (m.find()) {
			String s1 = String.valueOf(Long.parseLong(m.group(2)));
			String s2 = m.group(2);
			// The number of leading zeros is the length lost when parsing group 2. "05" parses to
			// 5, so one "Không " is emitted.
			if (s2.length() > s1.length()) {
				for (int i = 0; i < s2.length() - s1.length(); i++) {
					s3 += "Không ";
				}
			}
		}
		return s3;
	}

}
