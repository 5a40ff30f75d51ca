/*
 * Static helpers for a socket transaction program. They split and pad strings, and reformat
 * decimal amounts between display, integer-cent and fixed-width forms. They also convert between
 * hex text, packed digits and big- or little-endian integers, build date and time strings from the
 * clock, and keep sequence counters in small files. Padding mostly goes through fillString, which
 * hands off to getFixedLenStr and so both pads and cuts by default-charset byte length; the
 * splitting helpers build on parseString. Static state includes wwwRoot, which stays null for
 * getRootPath until getWebPath sets it, and every counter method that writes its file is
 * synchronized on the class, so such calls within one JVM run one at a time.
 */
package com.teltevik.datamanager.utility.socket;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;

public class SysFunction {

	private static String wwwRoot = null;
	
	public static String tradeDesc = null;// 交易描述
	
	/**
	 * Renders the bytes as hex digits and reads them back as one hexadecimal number, so {0x01,
	 * 0x2C} gives "012C" and then 300; values above Integer.MAX_VALUE, such as four bytes starting
	 * at 0x80, make Integer.decode throw NumberFormatException.
	 */
	public  static int convertHexBCDtoInt(byte[] src){
		String tmpsrce=convertByteArrayToHexStr(src);
		int tmpint=Integer.decode("0x"+tmpsrce);
		return tmpint;
	}	
	
	public static void println(String msg){
		System.out.println(msg);
	}
	
	/**
	 * Appends every piece of src between occurrences of key to list, which is not cleared first;
	 * null or empty src adds nothing. A key is appended when src does not already end with one, so
	 * the last piece is closed: "a|b" gives "a","b", "a||b" gives "a","","b", and "a|" gives only
	 * "a". A key longer than src makes the end check throw StringIndexOutOfBoundsException.
	 */
	public static void parseString(ArrayList<String> list, String src, String key) {
		if (src == null || src.length() == 0) {
			return;
		}

		if (src.substring(src.length() - key.length(), src.length()).compareTo(key) != 0) {
			src = src + key;
		}
		
		String sTemp = src;
		int pos = sTemp.indexOf(key);
		String item = null;
		// Each pass cuts off the piece before the next key and the key itself; pos is recomputed
		// on the shortened remainder, so it reaches -1 once the trailing key has been consumed.
		while (pos != -1) {
			item = sTemp.substring(0, pos);
			sTemp = sTemp.substring(pos + key.length());
			pos = sTemp.indexOf(key);
			if (item != null) {
				list.add(item);
			}
		}
	}

	/**
	 * The list starts with room for 30 items but grows past that as needed.
	 */
	public static ArrayList<String> getStringList(String src, String key) {
		ArrayList<String> list = new ArrayList<String>(30);
		parseString(list, src, key);
		return list;
	}

	/**
	 * Same pieces as getStringList, copied into an array; null or empty s gives an empty array.
	 */
	public static String[] splitString(String s, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		parseString(list, s, separator);
		String[] ret = new String[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}

		return ret;
	}

	/**
	 * Splits s on separator, then each piece on separator1, giving one inner list per outer piece;
	 * "a,b;c" with ";" and "," gives [[a, b], [c]]. An empty outer piece yields an empty inner
	 * list.
	 */
	public static ArrayList<ArrayList<String>> splitString(String s,
			String separator, String separator1) {
		ArrayList<String> list = new ArrayList<String>();
		parseString(list, s, separator);

		ArrayList<ArrayList<String>> newList = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < list.size(); i++) {
			ArrayList<String> childList = new ArrayList<String>();
			parseString(childList, list.get(i), separator1);
			newList.add(childList);
		}

		
		list.clear();
		list=null;
		
		return newList;
	}

	/**
	 * Splits on spaces after trimming and drops the empty pieces that runs of spaces would
	 * produce; null or blank input returns null rather than an empty array.
	 */
	public static String[] splitStringBySpace(String s) {
		if(s==null || s.trim().equals("")){
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		
		int pos=0;
		int oldpos=0;
		String strBuf=s.trim();
		String[] ret=null;
		
		pos=strBuf.indexOf(" ");
		int count=0;
		// pos is never 0 here because strBuf is trimmed, so the loop runs only while another space
		// exists; count stays 0 when there is no space at all.
		while(pos<s.trim().length() && pos>0){
			// With "a  b" the second space sits at oldpos, so no empty token is added and the
			// result is ["a", "b"].
			if(oldpos!=pos){
				list.add(strBuf.substring(oldpos,pos));
			}
			oldpos=pos+1;
			pos=strBuf.indexOf(" ",pos+1);
			count++;
		
		}
		
		if(count==0){
			ret=new String[1];
			ret[0]=strBuf.toString();
			return ret;
		}
		
		// The text after the last space is never added inside the loop, so it is added here.
		list.add(strBuf.substring(oldpos));
		
		ret=new String[list.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = list.get(i);
		}
		
		
		
		list.clear();
		list=null;
		
		return ret;
	}

	
	// convert Unicode charset
	public static String convertUnicodeCharset(String c) {
		// Keeps only the low 8 bits of each char and decodes those bytes with the platform default
		// charset, turning a string whose chars each carry one raw byte back into the text those
		// bytes encode; chars above 0xFF lose their high byte. Null gives "".
		if (c == null)
			return "";

		byte[] b = new byte[c.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) c.charAt(i);
		}

		return new String(b);
	}

	public static String convertQueryString(String c) {
		return convertUnicodeCharset(c);
	}

	public static String convertNullString(String c) {
		if (c == null)
			return "";
		return c;
	}

	/**
	 * option 0 strips c from both ends, 1 only from the start, 2 only from the end, and any other
	 * value returns str unchanged; trimString("00120", '0', 1) gives "120". Null str throws for
	 * options 0 to 2.
	 */
	public static String trimString(String str, char c, int option) {
		String cstr = "" + c;
		if (option == 0 || option == 1) {
			while (str.startsWith(cstr) == true) {
				str = str.substring(1, str.length());
			}
		}
		if (option == 0 || option == 2) {
			while (str.endsWith(cstr) == true) {
				str = str.substring(0, str.length() - 1);
			}
		}

		return str;
	}

	// convert 100 to 10000 f
	public static String convertYuanToFen(String src, int dots, int maxLength) {
		
		
		// Shifts the point dots places right through convertFixedDecimalLenIntStr, then left-pads
		// with zeros to maxLength: "12.5" with dots 2 and maxLength 8 becomes "1250" and then
		// "00001250". A result already maxLength long or longer is returned as is, without
		// cutting.
		src = convertFixedDecimalLenIntStr(src, dots);
		
		if(src.length()>=maxLength){
			return src;
		}
		
		int addLen=maxLength-src.length();
		StringBuffer addNum=new StringBuffer();
		for(int i=0;i<addLen;i++){
			addNum.append("0");
		}
		
		addNum.append(src);
		return addNum.toString();
	}

	public static String convertFixedDecimalLenIntStr(String src, int dots) {
		// Null or empty input counts as zero.
		if (src == null || src.length() == 0) {
			return "0";
		}

		src = src.trim();
		int index = src.indexOf(".");
		if (index == -1) {
			// Without a point, dots zeros are appended, so "12" with dots 2 gives "1200".
			src = src + SysFunction.fillString("", dots, '0', true);
		} else {
			// srcDots counts the point too, so it is the number of fraction digits plus one;
			// "12.345" gives 4.
			int srcDots = src.length() - index;
			// Fraction digits at or above dots are cut, not rounded: "12.345" with dots 2 becomes
			// "1234", and "12.34" also becomes "1234".
			if (srcDots > dots) {
				// 超出位数的小数部分直接截掉
				src = src.substring(0, index)
						+ src.substring(index + 1, index + 1 + dots);
			} else {
				// Short fractions get zeros to reach dots digits: "12.3" with dots 2 has srcDots
				// 2, so one zero is added and the result is "1230".
				src = src.substring(0, index)
						+ src.substring(index + 1, src.length())
						+ SysFunction.fillString("", dots - srcDots + 1, '0',
								true);
			}
		}

		// remove head placeholder zeros
		src = trimString(src, '0', 1);
		// Leading zeros are stripped, so "0.05" with dots 2 gives "5", while an all-zero value
		// such as "0.00" becomes empty and is mapped back to "0".
		if (src.length() == 0) {
			src = "0";
		}

		return src;
	}
	
	/*
	 * 描 述：去掉小数点，小数部分取dots位(不足用字符c补充)
	 * 
	 * 参 数：
	 * 
	 * @param src : 将要转换的字符串
	 * 
	 * @param dots : 小数位数
	 * 
	 * @param c : 要补充的字符
	 * 
	 * @param len : 未使用
	 * 
	 * @param left : 是否从左补充
	 * 
	 * 返回值
	 * 
	 * @return String : 返回格式化后的字符串
	 */
	public static String FillDecimalToStr(String src, int dots, char c, int len,
			boolean left) {
		// Null or empty src gives "0" padded with c to dots characters; with dots 2 and c '0' that
		// is "00".
		if (src == null || src.length() == 0) {
			return SysFunction.fillString("0", dots, c, left);
		}

		src = src.trim();
		int index = src.indexOf(".");
		if (index == -1) {
			// Without a point, dots copies of c are appended after src; "12" with dots 2 and c '0'
			// gives "1200".
			src = src + SysFunction.fillString("", dots, c, left);
		} else {
			int srcDots = src.length() - index;
			// As in convertFixedDecimalLenIntStr, long fractions are truncated to dots digits and
			// the point removed: "3.1415" with dots 2 gives "314".
			if (srcDots > dots) {
				src = src.substring(0, index)
						+ src.substring(index + 1, index + 1 + dots);
			} else {
				src = src.substring(0, index)
						+ src.substring(index + 1, src.length());
				src = SysFunction.fillString(src, dots - srcDots + 1, c, left);
			}
		}

		return src;
	}
	
	public static String convertFixedDecimalLenStr(String src, int dots,
			int afterDots) {
		// Null or empty src gives "0." followed by afterDots zeros.
		if (src == null || src.length() == 0) {
			return SysFunction.fillString("0.", afterDots + 2, '0', false);
		}

		// The point must follow at least one character; a leading point (dotPos 0) falls into the
		// no-point branch.
		int dotPos = src.indexOf(".");
		if (dotPos > 0) {
			int decimalLen = src.length() - dotPos - 1;
			// The fraction is first cut or zero-padded to exactly dots digits, then widened with
			// zeros or cut again to afterDots digits: "12.3" with dots 2 and afterDots 4 becomes
			// "12.30" then "12.3000", and "12.345" with dots 2 and afterDots 1 becomes "12.34"
			// then "12.3". Digits are truncated, never rounded.
			if (decimalLen >= dots) {
				src = src.substring(0, dotPos + dots + 1);
			} else {
				src = SysFunction.fillString(src, src.length() + dots
						- decimalLen, '0', false);
			}

			if (afterDots >= dots) {
				src = SysFunction.fillString(src, src.length() + afterDots
						- dots, '0', false);
			} else {
				src = src.substring(0, dotPos + afterDots + 1);
			}
		} else {
			// Without a point dots is not used: "12" becomes "12." plus afterDots zeros, e.g.
			// "12.00" for afterDots 2.
			src = SysFunction.fillString(src + ".", src.length() + afterDots
					+ 1, '0', false);
		}

		return src;
	}

	// fixes the decimal length and groups the integer part with ',' every three digits
	public static String convertDisplayFixedDecimalLenStr(String src, int dots,
			int afterDots) {
		// The value is first fixed to afterDots decimals and split at the point; the integer part
		// is rebuilt with a comma before each group of three counted from the right, and the
		// joined text goes through convertFixedDecimalLenStr again, which leaves the already fixed
		// fraction as it is.
		String[] ret = splitString(SysFunction.convertFixedDecimalLenStr(src,
				dots, afterDots), ".");
		StringBuffer r = new StringBuffer();

		int count = ret[0].length() / 3;
		int mod = ret[0].length() % 3;
		if (mod == 0) {
			count--;
		}

		// The first group takes the leftover mod digits, or three when the length divides by
		// three; "1234567" has mod 1 and becomes "1,234,567", so "1234567.5" with dots and
		// afterDots 2 ends as "1,234,567.50".
		for (int i = 0; i < ret[0].length();) {
			if (i == 0) {
				if (mod != 0) {
					r.append(ret[0].substring(0, mod));
					i += mod;
					continue;
				} else {
					r.append(ret[0].substring(0, 3));
					i += 3;
					continue;
				}
			} else {
				r.append(",").append(ret[0].substring(i, i + 3));
				i += 3;
			}
		}

		// An empty integer part, as when the fixed value starts with a point, is shown as "0".
		if (r.toString().equals("")) {
			r.append("0");
		}

		return SysFunction.convertFixedDecimalLenStr(r.append(".").append(
				ret.length > 1 ? ret[1] : "").toString(), dots, afterDots);
	}
	
	/**
	 * Reads a leading or, with firstIsSign false, trailing '+' or '-', replaces it with str1 or
	 * str2 and puts that before the point-free digits from convertFixedDecimalLenIntStr; no sign
	 * counts as positive. "12.5-" with firstIsSign false, dots 2, "+" and "-" gives "-1250". Null
	 * or empty input returns "0" with no sign text.
	 */
	public static String convertSignFixedDecimalLenIntStr(String src, int dots,
			boolean firstIsSign, String str1, String str2) {
		if (src == null || src.length() == 0) {
			return "0";
		}

		src = src.trim();
		String signStr = null;
		char c1 = '+', c2 = '-';
		// begin find the sign
		if (firstIsSign) {
			if (src.charAt(0) == c1) {
				signStr = str1;// "+"
				src = src.substring(1, src.length());
			} else if (src.charAt(0) == c2) {
				signStr = str2;// "-"
				src = src.substring(1, src.length());
			} else {
				signStr = str1;// "+"
			}
		} else {
			if (src.charAt(src.length() - 1) == c1) {
				signStr = str1;// "+"
				src = src.substring(0, src.length() - 1);
			} else if (src.charAt(src.length() - 1) == c2) {
				signStr = str2;// "-"
				src = src.substring(0, src.length() - 1);
			} else {
				signStr = str1;// "+"
			}
		}
		// end find the sign
		src = signStr + convertFixedDecimalLenIntStr(src, dots);

		return src;
	}

	// convert -1000.2 to str2 + "1,000.20" (dots = 2)
	public static String convertDisplaySignFixedDecimalLenStr(String src,
			int dots, boolean firstIsSign, String str1, String str2) {
		// Null or empty src gives str1, then "0." and dots zeros.
		if (src == null || src.length() == 0) {
			return SysFunction.fillString(str1 + "0.", dots + 2
					+ str1.length(), '0', false);
		}

		String sign = "";
		// begin find the sign
		if (firstIsSign) {
			// Any non-digit, non-point character in the sign position is taken as the sign; only
			// '+' and '-' are mapped to str1 and str2, others stay as they are, and unsigned input
			// gets no sign text at all, unlike convertSignFixedDecimalLenIntStr, which uses str1.
			if (!Character.isDigit(src.charAt(0)) && src.charAt(0) != '.') {
				sign = src.substring(0, 1);
				src = src.substring(1);
			}
		} else {
			if (!Character.isDigit(src.charAt(src.length() - 1))
					&& src.charAt(src.length() - 1) != '.') {
				sign = src.substring(src.length() - 1);
				src = src.substring(0, src.length() - 1);
			}
		}

		if (sign.equals("+")) {
			sign = str1;
		} else if (sign.equals("-")) {

			sign = str2;
		}

		// end find the sign
		src = sign + SysFunction.convertDisplayFixedDecimalLenStr(src, dots,
				dots);

		return src;
	}
	
	// For FILL DATA
	public static String formatNumber(String Src, int dotShift, int afterDotLen, int Len)
	{
		// Divides the number by ten to the power dotShift by moving its point left, fixes the
		// fraction to afterDotLen digits, drops leading zeros and right-aligns the text with
		// spaces in a field Len wide: "12345" with dotShift 2, afterDotLen 2 and Len 8 becomes
		// "123.45" and then "  123.45".
		if(Src==null){
			Src="";
		}
		
	    Src = Src.trim();

	    int dotIndex=0;
	    String strAfterDot=null;
	    StringBuffer strBeforeDot=null;
	    StringBuffer result=new StringBuffer();
	    
	    dotIndex = Src.indexOf(".");
	    if (dotIndex == -1) {
	      strAfterDot = "";
	      strBeforeDot = new StringBuffer(Src);
	    }
	    else {
	      strAfterDot = Src.substring(dotIndex + 1, Src.length());
	      strBeforeDot = new StringBuffer(Src.substring(0, dotIndex));
	    }

	    // Left zeros give at least dotShift integer digits to move past the point; "5" with
	    // dotShift 2 becomes "05" and then "0.05".
	    while (strBeforeDot.length() < dotShift) {
	      strBeforeDot.insert(0, "0");
	    }
	    
	    int beforeLen = strBeforeDot.length();
	    if (beforeLen == dotShift) {
	      result.append("0").append(".").append(strBeforeDot).append(strAfterDot);
	    }
	    else {
	      result.append(strBeforeDot.substring(0, beforeLen - dotShift)).append(".").append(
	          strBeforeDot.substring(beforeLen - dotShift, beforeLen)).append(
	          strAfterDot);
	    }

	    int tmpAfterDot=0;
	    int endIndex=0;
	    // A negative afterDotLen keeps every fraction digit; otherwise the fraction is zero-padded
	    // and then cut, without rounding, to afterDotLen digits, and afterDotLen 0 also cuts off
	    // the point, so "123.45" becomes "123".
	    if (afterDotLen >= 0) {
	      dotIndex = result.indexOf(".");
	      tmpAfterDot = result.length() - dotIndex - 1;
	      while (tmpAfterDot < afterDotLen) {
	        result.append("0");
	        tmpAfterDot++;
	      }

	      endIndex = (afterDotLen == 0) ? dotIndex + afterDotLen : dotIndex + 1 +
	          afterDotLen;
	      result = new StringBuffer(result.substring(0, endIndex));
	    }

	    // Removing every leading zero turns "0.05" into ".05", which the check below restores to
	    // "0.05"; a value of only zeros and no point ends up empty and becomes "0".
	    while (result.toString().startsWith("0")) {
	      result = new StringBuffer(result.substring(1, result.length()));
	    }

	    if (result.length() <= 0) {
	      result = new StringBuffer("0");
	    }

	    if (result.toString().startsWith(".")) {
	      result.insert(0, "0");
	    }

	    // A result already Len or more wide is not cut.
	    while (result.length() < Len) {
	      result.insert(0, " ");
	    }

	    return result.toString();
	}


	/**
	 * Replaces each non-overlapping occurrence of dest, scanning left to right, with r, literally
	 * rather than as a regular expression; "a-b-c" with "-" and "+" gives "a+b+c". Null or empty
	 * src returns "".
	 */
	public static String replaceString(String src, String dest, String r)
	{
		if(src==null || src.length()==0){
			return "";
		}
		
		
		int index=src.indexOf(dest);
		int pos=0;
		
		StringBuffer ret=new StringBuffer();
		while(index>=0){
			ret.append(src.substring(pos,index)).append(r);
			
			pos=index+dest.length();
			// Searching resumes after the replaced text, so "aaa" with dest "aa" matches once and
			// keeps the last "a".
			index=src.indexOf(dest,index+dest.length());
		}
		
		if(pos<src.length()){
			ret.append(src.substring(pos));
		}
		
		
		return ret.toString();
	}
	
	/**
	 * Upper-case hex, left-padded with '0' to len; because getFixedLenStr also cuts, a longer
	 * value keeps only its first len digits, so 0x1234 with len 2 gives "12". Negative values come
	 * out as eight two's-complement digits, -1 as "FFFFFFFF".
	 */
	public static String convertIntToHexStr(int src, int len) {
		String ret = Integer.toHexString(src).toUpperCase();
		if (len <= 0){
			return ret;
		}
		return fillString(ret, len, '0', true);
	}

	/**
	 * Splits the byte into its two 4-bit halves and maps each to '0'-'9' or lower-case 'a'-'f';
	 * (byte)0xA5 gives "a5". The mask after the shift drops the sign bits a negative byte carries
	 * in.
	 */
	public static String convertByteToHexStr(byte src){
		byte[] ret=new byte[2];
		
		ret[0]=(byte)((src>>4)&0x0f);
		ret[0]=(byte)(ret[0]>9?ret[0]-10+'a':ret[0]+'0');
		
		ret[1]=(byte)(src&0x0f);
		ret[1]=(byte)(ret[1]>9?ret[1]-10+'a':ret[1]+'0');
		
		return new String(ret);
	}
	
	/**
	 * Fills src in place and returns the same array, not a copy.
	 */
	public static byte[] clearBytes(byte[] src,byte b){
		if(src==null)
			return null;
		for(int i=0;i<src.length;i++){
			src[i]=b;
		}
		return src;
	}
	
	/**
	 * Copies every byte other than b, in order, into an array as long as src; the unused slots
	 * stay zero, and after decoding with the platform default charset the final trim() removes
	 * them along with any leading or trailing whitespace.
	 */
	public static String delBytes(byte[] src,byte b){
		if(src==null)
			return null;
		byte[] object=new byte[src.length];
		int j=0;
		for(int i=0;i<src.length;i++){
			if(src[i]!=b){
				System.arraycopy(src, i, object, j, 1);
				j++;
			}
		}
		return new String(object).trim();
	}
	
	/**
	 * Removes every 0x0e byte, then re-encodes that text with the default charset and removes
	 * every 0x0f byte, trimming after each step.
	 */
	public static String szBocdelBytes(byte[] src){
		if(src==null)
			return null;
		String tmpStr1 = "";
		String tmpStr2 = "";
		tmpStr1 = delBytes(src,(byte)0x0e);
		tmpStr2 = delBytes(tmpStr1.getBytes(),(byte)0x0f);
		return tmpStr2;
	}
	
	/**
	 * Reads at most the first two characters, lower-cased: two give the high and low halves, one
	 * gives only the low half, and empty gives 0, so "A5" gives (byte)0xA5 and "7" gives 0x07.
	 * Characters that are not hex digits are not rejected and yield whatever the arithmetic gives.
	 */
	public static byte convertHexStrToByte(String src){
		byte b1='0';
		byte b2='0';
		src=src.toLowerCase();
		byte[] b=src.getBytes();
		
		if(b.length>1){
			b2=b[1];
			b1=b[0];
		}else if(b.length>0){
			b2=b[0];
		}
		
		b1=(byte)(b1>'9'?b1-'a'+10:b1-'0');
		b2=(byte)(b2>'9'?b2-'a'+10:b2-'0');
		
		return (byte)((b1<<4)|b2);
	}

	// convert from 0a to 10
	public static byte[] convertIntToBcd(int src){
		// Writes the decimal digits as packed BCD by reading each pair of digits as one hex byte:
		// 1234 gives {0x12, 0x34}. Only whole pairs are used, so an odd digit count such as 123
		// gives just {0x12}.
		return convertHexStrToByteArray(Integer.toString(src));
	}
	
	
	/**
	 * Reads srcHex two characters at a time as hex bytes, exactly as convertHexStrToByteArray
	 * does; "0A1b" gives {0x0A, 0x1B}. A trailing odd character is ignored and a non-hex pair
	 * throws NumberFormatException.
	 */
	public static byte[] convertStrToBcd(String srcHex){
		byte[] retByteArray = new byte[srcHex.length() / 2];

		for (int i = 0; i < (srcHex.length() / 2); i++) {
			
			String sDecode = "0x" + srcHex.substring(i * 2, i * 2 + 2);			
			byte tmpByte=Integer.decode(sDecode).byteValue();
			retByteArray[i] = tmpByte;
		}
		return retByteArray;
	}
	
	// convert 0x10 to 10
	public static int convertBcdToInt(byte[] src){
		// Prints the bytes as hex and parses that text as decimal, so packed BCD {0x12, 0x34}
		// gives 1234; a nibble from A to F makes Integer.parseInt throw.
		return Integer.parseInt(convertByteArrayToHexStr(src));
	}
	
	// convert net order
	public static int convertNetBytesToInt(byte[] src, int start, int end) {
		// Reads src[start] to src[end - 1] as a big-endian unsigned value, the last byte lowest;
		// end 0 or less means the array's end. {0x01, 0x02} with 0 and 0 gives 0x0102, which is
		// 258. Only four bytes fit in the int result.
		if (end <= 0)
			end = src.length;
		int ret = 0;
		for (int i = end - 1, j = 0; i >= start; i--, j++) {
			int tmp = (int) src[i] & 0xFF;
			ret |= (tmp << (j * 8));
		}

		return ret;
	}

	// convert net order
	public static byte[] convertIntToNetBytes(int src, int len) {
		// len outside 1 to 4 becomes 4; the low len bytes of src are written most significant
		// first, so 258 with len 2 gives {0x01, 0x02} and 0x12345678 with len 2 gives {0x56,
		// 0x78}.
		if (len > 4 || len <= 0) {
			len = 4;
		}

		byte[] ret = new byte[len];

		for (int i = 0; i < ret.length; i++) {
			ret[len - i - 1] = (byte) ((src >> (i * 8)) & 0xFF);
		}

		return ret;
	}

	// convert intel order
	public static int convertBytesToInt(byte[] src, int start, int end) {
		// Same range rules as convertNetBytesToInt but little-endian, the first byte lowest:
		// {0x02, 0x01} gives 258.
		if (end <= 0)
			end = src.length;
		int ret = 0;
		for (int i = start, j = 0; i < end; i++, j++) {
			int tmp = (int) src[i] & 0xFF;
			ret |= (tmp << (j * 8));
		}

		return ret;
	}

	// convert intel order
	public static byte[] convertIntToBytes(int src, int len) {
		// Little-endian counterpart of convertIntToNetBytes: 258 with len 2 gives {0x02, 0x01}.
		if (len > 4 || len <= 0) {
			len = 4;
		}

		byte[] ret = new byte[len];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) ((src >> (i * 8)) & 0xFF);
		}

		return ret;
	}

	// convert the seconds to hour format hh:mm:ss or hh小时mm分ss秒
	public static String secondsToHourStr(int seconds, int mode, int hourBits) {
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds; mode 0 with hourBits 2 prints
		// "01:02:05", and any other mode uses the Chinese unit words instead of colons. hourBits 0
		// or less prints the hour unpadded, and an hourBits below the hour's digit count cuts it,
		// since convertIntToStr pads through getFixedLenStr.
		int hour = seconds / 3600;
		int min = (seconds - hour * 3600) / 60;
		int sec = seconds - hour * 3600 - min * 60;

		switch (mode) {
		case 0:
			return new StringBuffer(convertIntToStr(hour, hourBits)).append(
					":").append(convertIntToStr(min, 2)).append(":").append(
					convertIntToStr(sec, 2)).toString();
		default:
			return new StringBuffer(convertIntToStr(hour, hourBits)).append(
					"小时").append(convertIntToStr(min, 2)).append("分").append(
					convertIntToStr(sec, 2)).append("秒").toString();
		}
	}

	// format the date to the formart according to the mode
	public static String formatDate(String dataStr, int mode) {
		// dataStr must start with eight digits laid out as year, month and day; shorter input
		// throws StringIndexOutOfBoundsException. Mode 0 and any unknown mode use '-', mode 1 uses
		// '/', mode 2 uses the Chinese year, month and day characters.
		switch (mode) {
		case 0:
			return new StringBuffer(dataStr.substring(0, 4)).append("-").append(
					dataStr.substring(4, 6)).append("-").append(
					dataStr.substring(6, 8)).toString();
		case 1:
			return new StringBuffer(dataStr.substring(0, 4)).append("/").append(
					dataStr.substring(4, 6)).append("/").append(
					dataStr.substring(6, 8)).toString();
		case 2:
			return new StringBuffer(dataStr.substring(0, 4)).append("年")
					.append(dataStr.substring(4, 6)).append("月").append(
							dataStr.substring(6, 8)).append("日").toString();

		default:
			return new StringBuffer(dataStr.substring(0, 4)).append("-").append(
					dataStr.substring(4, 6)).append("-").append(
					dataStr.substring(6, 8)).toString();
		}
	}

	// format the time in format hh:mm:ss
	public static String formatTime(String timeStr) {
		// Needs at least six characters, hours, minutes and seconds, each two wide.
		return new StringBuffer(timeStr.substring(0, 2)).append(":").append(
				timeStr.substring(2, 4)).append(":").append(
				timeStr.substring(4, 6)).toString();
	}

	// format the date, time
	public static String formatDateTime(String timeStr, int mode) {
		// Needs a 14-character year-to-second string: the first eight go through formatDate with
		// mode, the last six are joined with colons after a space.
		return new StringBuffer(formatDate(timeStr, mode)).append(" ").append(
				timeStr.substring(8, 10)).append(":")
				.append(timeStr.substring(10, 12)).append(":").append(
						timeStr.substring(12, 14)).toString();
	}

	

	/**
	 * Only len is capped, and only at dest's full length; a start offset that leaves too little
	 * room in either array still makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public static void memcpy(byte[] src, int pos, byte[] dest, int pos1, int len) {
		if (len > dest.length)
			len = dest.length;

		System.arraycopy(src, pos, dest, pos1, len);
	}

	/**
	 * Returns a new array holding dest then src, or a copy of src when dest is null; a null src
	 * returns dest itself, so both null gives null.
	 */
	public static byte[] memadd(byte[] dest, byte[] src) {
		if (src == null)
			return dest;

		byte[] ret = null;

		if (dest == null) {
			ret = new byte[src.length];
			System.arraycopy(src, 0, ret, 0, src.length);
		} else {
			ret = new byte[src.length + dest.length];

			System.arraycopy(dest, 0, ret, 0, dest.length);
			System.arraycopy(src, 0, ret, dest.length, src.length);
		}

		return ret;
	}

	/*
	 * offset 需要追加源数据的起始位置, length 需要追加源数据的长度, 如果为0,则追加offset之后的所有数据
	 */
	public static byte[] memadd(byte[] dest, byte[] src, int offset, int length) {
		// Unlike the two-argument form, a null dest returns src itself, whole and uncopied,
		// ignoring offset and length.
		if (src == null)
			return dest;

		byte[] ret = null;

		if (dest == null) {
			return src;
		}

		if (length == 0) {
			length = src.length - offset;
		}

		ret = new byte[dest.length + length];

		System.arraycopy(dest, 0, ret, 0, dest.length);
		System.arraycopy(src, offset, ret, dest.length, length);

		return ret;
	}

	/**
	 * Only grows: null gives a zeroed array of len bytes, a shorter src is copied to the start of
	 * a new zeroed array of len bytes, and an array already len or longer is returned unchanged,
	 * not cut.
	 */
	public static byte[] changeMemLen(byte[] src, int len) {
		if (src == null) {
			return new byte[len];
		}

		if (src.length < len) {
			byte[] old = src;
			src = new byte[len];
			System.arraycopy(old, 0, src, 0, old.length);

			old = null;
		}

		return src;
	}



	public static String getMMDD() {
		int month;
		int day;
		GregorianCalendar d = new GregorianCalendar();
		// Calendar.MONTH counts from 0, hence the +1; the result is four digits, month then day,
		// in the default time zone.
		month = d.get(Calendar.MONTH) + 1;
		StringBuffer sMonth = new StringBuffer(convertIntToStr(month, 2));
		day = d.get(Calendar.DAY_OF_MONTH);
		d = null;
		return sMonth.append(convertIntToStr(day, 2)).toString();
	}

	public static String getYYYYMMDD() {
		// java.sql.Date.toString prints year-month-day with dashes in the default time zone, so
		// removing the dashes leaves eight digits.
		return new Date(System.currentTimeMillis())
				.toString().replace("-", "");
	}

	/**
	 * Four digits, 24-hour hour then minute.
	 */
	public static String getHHMI() {
		int hour;
		int min;
		GregorianCalendar d = new GregorianCalendar();
		hour = d.get(Calendar.HOUR_OF_DAY);
		StringBuffer sHour = new StringBuffer(convertIntToStr(hour, 2));
		min = d.get(Calendar.MINUTE);
		d = null;
		return sHour.append(convertIntToStr(min, 2)).toString();
	}

	/**
	 * Every field comes from one calendar, so all describe the same instant; the milliseconds are
	 * padded to six digits, giving 20 characters in all, with the first three digits of that last
	 * field always zero.
	 */
	public static String getYYYYMMDDHHMISSMS() {
		GregorianCalendar d = new GregorianCalendar();
		StringBuffer sYear = new StringBuffer(convertIntToStr(d
				.get(Calendar.YEAR), 4));
		return sYear
				.append(convertIntToStr(d.get(Calendar.MONTH) + 1, 2)).append(
						convertIntToStr(d.get(Calendar.DAY_OF_MONTH), 2))
				.append(convertIntToStr(d.get(Calendar.HOUR_OF_DAY), 2))
				.append(convertIntToStr(d.get(Calendar.MINUTE), 2)).append(
						convertIntToStr(d.get(Calendar.SECOND), 2)).append(
						convertIntToStr(d.get(Calendar.MILLISECOND), 6))
				.toString();
	}

	/**
	 * Fourteen digits, year to second, taken from one calendar instant.
	 */
	public static String getYYYYMMDDHHMISS() {
		GregorianCalendar d = new GregorianCalendar();
		StringBuffer sYear = new StringBuffer(convertIntToStr(d
				.get(Calendar.YEAR), 4));
		return sYear
				.append(convertIntToStr(d.get(Calendar.MONTH) + 1, 2)).append(
						convertIntToStr(d.get(Calendar.DAY_OF_MONTH), 2))
				.append(convertIntToStr(d.get(Calendar.HOUR_OF_DAY), 2))
				.append(convertIntToStr(d.get(Calendar.MINUTE), 2)).append(
						convertIntToStr(d.get(Calendar.SECOND), 2)).toString();
	}

	/**
	 * Formats as year-month-day, a space, then hour:minute:second in 24-hour time, each part
	 * zero-padded.
	 */
	public static String getCurrentDateString() {
		int year, month, day, hour, min, sec;
		GregorianCalendar d = new GregorianCalendar();
		year = d.get(Calendar.YEAR);
		StringBuffer sYear = new StringBuffer(convertIntToStr(year, 4));
		month = d.get(Calendar.MONTH) + 1;
		day = d.get(Calendar.DAY_OF_MONTH);
		hour = d.get(Calendar.HOUR_OF_DAY);
		min = d.get(Calendar.MINUTE);
		sec = d.get(Calendar.SECOND);
		d = null;
		return sYear.append("-").append(convertIntToStr(month, 2)).append("-")
				.append(convertIntToStr(day, 2)).append(" ").append(
						convertIntToStr(hour, 2)).append(":").append(
						convertIntToStr(min, 2)).append(":").append(
						convertIntToStr(sec, 2)).toString();
	}

	/**
	 * Six digits: hour, minute, second.
	 */
	public static String getHHMISS() {
		int hour;
		int min;
		int sec;
		GregorianCalendar d = new GregorianCalendar();
		hour = d.get(Calendar.HOUR_OF_DAY);
		StringBuffer sHour = new StringBuffer(convertIntToStr(hour, 2));
		min = d.get(Calendar.MINUTE);
		sec = d.get(Calendar.SECOND);
		d = null;
		return sHour.append(convertIntToStr(min, 2)).append(
				convertIntToStr(sec, 2)).toString();
	}

	/**
	 * Returns the text after the first occurrence of key, "" when key ends str, or null when key
	 * is absent; getAfterSubString("a=b=c", "=") gives "b=c".
	 */
	public static String getAfterSubString(String str, String key) {
		int pos = str.indexOf(key);

		if (pos < 0) {
			return null;
		}

		return str.substring(pos + key.length(), str.length());
	}

	// if 2 gregoriancalendar is the same day return true;
	public static boolean compareDate(GregorianCalendar d1, GregorianCalendar d2) {
		// Compares year, month and day of month, ignoring the time of day; each calendar's fields
		// follow its own time zone.
		return (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) && d1
				.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH) && d1
				.get(Calendar.MONTH) == d2.get(Calendar.MONTH));
	}

	/**
	 * Returns -1 unless exactly two bytes are given.
	 */
	public static int convertHex2ToLen(byte[] srcByteArray) {
		int nReturnValue = -1;
		byte secondByteHigh, secondByteLower;

		if (srcByteArray == null) {
			return nReturnValue;
		}
		if (srcByteArray.length != 2) {
			return nReturnValue;
		}

		// split the second byte into high and low nibble
		secondByteHigh = (byte) ((srcByteArray[1] >> 4) & 0x0f);
		secondByteLower = (byte) (srcByteArray[1] & 0x0f);

		nReturnValue = (srcByteArray[0]) * 256 + secondByteHigh * 16
				+ secondByteLower;

		return nReturnValue;
	}

	// convert hex string to byte array
	public static byte[] convertHexStrToByteArray(String srcHex) {
		// Each pair is decoded with Integer.decode on "0x" plus the pair, and byteValue keeps the
		// low eight bits, so "FF" gives 255 and then (byte)-1. An odd last character is skipped.
		byte[] retByteArray = new byte[srcHex.length() / 2];

		for (int i = 0; i < (srcHex.length() / 2); i++) {
			
			String sDecode = "0x" + srcHex.substring(i * 2, i * 2 + 2);			
			byte tmpByte=Integer.decode(sDecode).byteValue();			
			retByteArray[i] = tmpByte;
		}
		return retByteArray;
	}

	// convert byte array to hex string
	public static String convertByteArrayToHexStr(byte[] srcByteArray) {
		// Two upper-case hex digits per byte, with 256 added to a negative byte to get its
		// unsigned value; an empty array gives "" and null throws.
		String sTemp = null;
		StringBuffer sOutLine = new StringBuffer();
		byte[] inByte = srcByteArray;

		for (int iSerie = 0; iSerie < inByte.length; iSerie++) {
			if (inByte[iSerie] < 0) {
				sTemp = Integer.toHexString(256 + inByte[iSerie]);
			} else {
				sTemp = Integer.toHexString(inByte[iSerie]);
			}

			if (sTemp.length() < 2) {
				sTemp = "0" + sTemp;
			}

			sTemp = sTemp.toUpperCase();
			sOutLine.append(sTemp);

		}

		return sOutLine.toString();
	}

	/**
	 * Decimal text left-padded with '0' to len; since getFixedLenStr also cuts, a longer number
	 * keeps only its first len digits, so 7 with len 2 gives "07" and 123 with len 2 gives "12".
	 * len 0 or less returns the plain digits.
	 */
	public static String convertIntToStr(int src, int len) {
		String ret = Integer.toString(src);
		if (len <= 0){
			return ret;
		}
		return fillString(ret, len, '0', true);
	}

	
	public static String fillString(String str, int len, char c, boolean fillleft) {
		return getFixedLenStr(str, len, c, fillleft);
	}
	/**
	 * @desc 按满长度右对齐返回字符串
	 * @param str
	 * @param len
	 * @param c
	 * @param fillleft
	 * @return
	 */
	public static String fillorDelString(String str, int len, char c, boolean fillleft){
		// Pads like fillString when str is null or shorter than len, otherwise keeps the last len
		// characters: "123456" with len 4 gives "3456".
		if(str==null||str.length()<len){
			return getFixedLenStr(str, len, c, fillleft);
		}else{
			return str.substring(str.length()-len);
		}
	}
	
	/**
	 * Takes its settings as text: len is parsed as a decimal int, the fill character is the first
	 * character of c, and left filling is on only for "true" in any letter case, with surrounding
	 * spaces ignored. Unlike fillString, a str already len or longer is returned whole rather than
	 * cut.
	 */
	public static String citicfillString(String str, String len,String c, String fillleft) {
		int tmpLen=Integer.parseInt(len);
		char strchar=c.toCharArray()[0];
		boolean fillchar=false;
		if(fillleft.trim().equalsIgnoreCase("true")){
			fillchar=true;
		}else{
			fillchar=false;
		}
		
		if(str!=null&&str.length()>=tmpLen){
			return str;
		}else{
			return getFixedLenStr(str, tmpLen, strchar, fillchar);
		}
	}	
	
	/**
	 * Works in bytes of the platform default charset, not characters. A longer string keeps its
	 * first len bytes, decoded again, so a multi-byte character can be split there; a shorter one
	 * is padded with c cast to a byte, on the left when fillleft is true: "12" with len 5, '0' and
	 * left gives "00012". Null counts as "".
	 */
	public static String getFixedLenStr(String str, int len, char c, boolean fillleft) {
		if (str == null){
			str = "";
		}
		
		if(str.getBytes().length>len){
			byte[] rebyte=new byte[len];
			System.arraycopy(str.getBytes(), 0, rebyte, 0,len);
			return new String(rebyte);
		}
		
		int len1 = len - (str.getBytes()).length;
		if (len1 > 0) {
			byte[] b = new byte[len1];
			for (int i = 0; i < len1; i++) {
				b[i] = (byte)c;
			}
			if (fillleft == true) {
				str = new String(b) + str;
			} else {
				str = str + new String(b);
			}
		}

		return str;
	}

	// =============================================
	/*
	 * 获得交易流水号 =============================================
	 */
	public synchronized static String getAddTraceNo(String fileName) {
		
		// The file holds 14 bytes: eight date digits, then a six-digit counter. The counter is
		// read, raised by one with 999999 wrapping to 0, and written back after today's date,
		// overwriting the file; the new value is returned as six digits. The stored date is not
		// compared, so the count runs on across days.
		FileInputStream in = null;
		int TraceNo = 0;
		String CurDate = getYYYYMMDD(); 
		try {
			in = new FileInputStream(fileName);
			byte[] b = new byte[14];
			in.read(b);
			String s1 = new String(b, 8, 6);
			// A missing file, a short read that leaves zero bytes in the digit slots, or any other
			// non-digit text makes reading fail, and the counter restarts at 0.
			TraceNo = Integer.parseInt(s1);
			if (TraceNo >= 999999) {
				TraceNo = 0;
			} else {
				TraceNo++;
			}

		} catch (Exception e) {
			TraceNo = 0;
		}

		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}

		String sTraceNo = convertIntToStr(TraceNo, 6);

		FileOutputStream out = null;
		try {
			// Write errors are swallowed, so the caller still gets the new number when it was not
			// saved. synchronized only orders calls within this JVM; other processes sharing the
			// file are not held off.
			out = new FileOutputStream(fileName);
			String s1 = CurDate + convertIntToStr(TraceNo, 6);
			out.write(s1.getBytes());
			out.close();
		} catch (Exception e) {
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		}

		return sTraceNo;
	}

	/*
	 * 获得交易流水号 =============================================
	 */
	public synchronized static String getSzBocAddTraceNo(String fileName) {
		
		// Same scheme as getAddTraceNo with a 16-byte file: eight date digits and an eight-digit
		// counter that wraps from 99999999 to 0.
		FileInputStream in = null;
		int TraceNo = 0;
		String CurDate = getYYYYMMDD(); 
		try {
			in = new FileInputStream(fileName);
			byte[] b = new byte[16];
			in.read(b);
			String s1 = new String(b, 8, 8);
			TraceNo = Integer.parseInt(s1);
			if (TraceNo >= 99999999) {
				TraceNo = 0;
			} else {
				TraceNo++;
			}

		} catch (Exception e) {
			TraceNo = 0;
		}

		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}

		String sTraceNo = convertIntToStr(TraceNo, 8);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			String s1 = CurDate + convertIntToStr(TraceNo, 8);
			out.write(s1.getBytes());
			out.close();
		} catch (Exception e) {
		}

		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
		}

		return sTraceNo;
	}	
	
	
	/*
	 * 获得交易流水号 =============================================
	 */
	public static String getOldTraceNo(String fileName) {
		
		// Returns the six stored counter characters as read, without parsing or changing the file,
		// or "000000" when the file cannot be opened; it is not synchronized with the methods that
		// write the file.
		FileInputStream in = null;
		String sTraceNo = "000000";
		try {
			in = new FileInputStream(fileName);
			byte[] b = new byte[14];
			in.read(b);
			sTraceNo = new String(b, 8, 6);
		} catch (Exception e) {
			sTraceNo = "000000";
		}

		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}

		return sTraceNo;
	}

	public static String getRootPath() {
		// Stays null until getWebPath has run; the value is static, so one call serves every later
		// caller.
		return wwwRoot;
	}

	public static String getWebPath(ServletConfig config) {
		// Caches the real path of the web application's root, as the servlet container reports it,
		// for getRootPath.
		wwwRoot = config.getServletContext().getRealPath("/");
		return wwwRoot;
	}

	/**
	 * Overwrites FileName with len bytes of log from start; errors are ignored, and when the file
	 * cannot be opened the close throws a NullPointerException that is caught as well.
	 */
	public static void writeLog(String FileName, byte[] log, int start, int len) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(FileName);
			os.write(log, start, len);
		} catch (Exception e) {
		}

		try {
			os.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the array in place; null and empty arrays are left alone.
	 */
	public static void clearByteArray(byte[] srcByteArray, byte fillValue) {
		// check for input value
		if (srcByteArray == null) {
			return;
		}

		// check for input value
		if (srcByteArray.length <= 0) {
			return;
		}

		for (int nTempCount = 0; nTempCount < srcByteArray.length; nTempCount++) {
			srcByteArray[nTempCount] = fillValue;
		}
	}

	/**
	 * 获取tradeConfig中的相应字段
	 * 
	 * @param configParam
	 *            待解析的字段
	 * @param startKey
	 *            需所获取字段开始的字符串
	 * @param seprate
	 *            提取字段的结束字符串
	 * @param startPos
	 *            解析的开始位置
	 * @return String 获取到的字段 null-标识解析失败
	 */
	public static String getTradeConfigField(String configParam,
			String startKey, String seprate, int startPos) {
		// The returned field includes startKey. With "A=1;B=2;C=3", startKey "B=", seprate ";" and
		// startPos 0 the text does not start with "B=", so ";B=" is found at 3, the field starts
		// at 4 and ends at the next ';' at 7, giving "B=2". A startPos past the end returns null,
		// as does a key that is neither at the start nor after a separator.
		if (configParam == null || seprate == null) {
			return null;
		}
		if (configParam.length() < startPos) {
			return null;
		}
		String retField = null;
		String subConfigParam = configParam.substring(startPos);
		if (subConfigParam.startsWith(startKey)) {
			// A separator at index 0 is treated as absent, so the rest of the text is returned.
			if (subConfigParam.indexOf(seprate) > 0) {
				retField = subConfigParam.substring(0, subConfigParam
						.indexOf(seprate));
			} else {
				retField = subConfigParam;
			}
		} else if (subConfigParam.indexOf(seprate + startKey) > 0) {
			int tempStartPos = subConfigParam.indexOf(seprate + startKey)
					+ seprate.length();
			int tempEndPos = subConfigParam.indexOf(seprate, tempStartPos);
			if (tempEndPos > 0) {
				retField = subConfigParam.substring(tempStartPos, tempEndPos);
			} else {
				retField = subConfigParam.substring(tempStartPos);
			}
		}
		return retField;
	}

	/*
	 * 将数字转换为金额形式 String
	 */
	public static String switchNumToMoney(String returnCode) {
		// Turns an amount into a grouped display string with a point. Text with a point is read as
		// integer and fraction parts; text without one is mostly read as cents, its last two
		// digits taken as the fraction. Commas and minus signs are stripped before parsing, and a
		// minus anywhere in the input puts "-" in front of the result. Null input gives ".".
		String str = "";
		String strInt = "";
		String strSpilt = "";

		if ( returnCode != null )
		{
			if ( returnCode.trim().indexOf(".") > -1 )
			//含小数点
			{
				String[] tmpStrArray = null;
				// The point becomes '|' so splitString can cut the text into the integer part at
				// index 0 and the fraction at index 1.
				returnCode = returnCode.trim().replace('.', '|');
				tmpStrArray = splitString(returnCode, "|");

				for ( int i=0; i<tmpStrArray.length; i++ )
				{
					strInt = tmpStrArray[0];
					strSpilt = tmpStrArray[1];
				}

				String[] tmpStr1 = null;
				String[] tmpstr2 = null;

				String tmpStr = strInt;
				
				if ( strInt.indexOf(",") > -1 )
				{
					tmpStr = strInt.replace(',', '|');
					tmpStr1 = splitString(tmpStr, "|");
					
					tmpStr = strInt.replaceAll(",", "");
					// The zeros prepended here, one per comma, do not change the value
					// Long.parseLong reads.
					for ( int i=0; i<tmpStr1.length-1; i++ )
					{
						tmpStr = "0" + tmpStr;
					}
					strInt = tmpStr;
				}
				
				if ( tmpStr.trim().indexOf("-") > -1 )
				{
					tmpstr2 = splitString(tmpStr, "-");
					tmpStr = tmpStr.replaceAll("-", "");
					
					for ( int i=0; i<tmpstr2.length-1; i++ )
					{
						tmpStr = "0" + tmpStr;
					}
					strInt = tmpStr;
				}

				long ltmp = 0;
				try
				{
					// Text that still does not parse prints a stack trace and leaves ltmp 0, so
					// the integer part shows as "0".
					ltmp = Long.parseLong(strInt);
				}
				catch (Exception e )
				{
					e.printStackTrace();
				}

				// 判断是否有千单位
				if ( ltmp == 0 )
				{
					strInt = "0";
				}
				else
				{
					strInt = String.valueOf(ltmp);
					// Commas are placed by digit count, for counts up to 13 digits: 1234567 has
					// seven digits and becomes "1,234,567"; counts not listed are left without
					// commas.
					if (strInt.length() <= 3)
					{
						strInt = strInt + "";
					}
					else if ( strInt.length()>3 && strInt.length()%3!=0 )
					{
						if ( strInt.length()%3 == 1 )
						{
							if ( strInt.length() == 4 )
							{
								strInt = strInt.substring(0, 1) + "," + strInt.substring(1, strInt.length());
							}
							else if ( strInt.length() == 7 )
							{
								strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, strInt.length());
							}
							else if ( strInt.length() == 10 )
							{
								strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, strInt.length());
							}
							else if ( strInt.length() == 13 )
							{
								strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, 10) + "," + strInt.substring(10, strInt.length());
							}
						}
						else if ( strInt.length() % 3 == 2 )
						{
							if ( strInt.length() == 5 )
							{
								strInt = strInt.substring(0, 2) + "," + strInt.substring(2, strInt.length());
							}
							else if ( strInt.length() == 8 )
							{
								strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, strInt.length());
							}
							else if ( strInt.length() == 11 )
							{
								strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, 8) + "," + strInt.substring(8, strInt.length());
							}
						}
					}
					else if ( strInt.length() == 6 )
					{
						strInt = strInt.substring(0, 3) + "," + strInt.substring(3, strInt.length());
					}
					else if ( strInt.length() == 9 )
					{
						strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, strInt.length());
					}
					else if ( strInt.length() == 12 )
					{
						strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, 9) + "," + strInt.substring(9, strInt.length());
					}
					
				}
				
				// A one-digit fraction gets a trailing zero, a longer one is cut to two digits
				// after '-' or ',' are turned into zeros, and no fraction gives "00"; "1234567.5"
				// ends as "1,234,567.50".
				if ( !strSpilt.equals("") )
				{
					if ( strSpilt.length() < 2 )
					{
						strSpilt = strSpilt + "0";
					}
					else
					{
						if ( strSpilt.indexOf("-") > -1 )
						{
							strSpilt = strSpilt.replaceAll("-", "0");
						}
						else if ( strSpilt.indexOf(",") > -1 )
						{
							strSpilt = strSpilt.replaceAll(",", "0");
						}
						
						strSpilt = strSpilt.substring(0, 2);
					}
				}
				else
				{
					strSpilt = "00";
				}
			}
			else
			//不含小数点
			{
				String tmpStr = returnCode.trim();
				String[] tmpStrArray = null;
				
				String[] tmpStrArr1 = null;
				
				if ( returnCode.trim().indexOf(",") > -1 )
				{
					tmpStr = returnCode.trim().replaceAll(",", "|");
					tmpStrArr1 = splitString(tmpStr, "|");
					tmpStr = returnCode.trim().replaceAll(",", "");
					for ( int i=0; i<tmpStrArr1.length-1; i++ )
					{
						tmpStr = "0" + tmpStr;
					}
				}
				
				if ( tmpStr.indexOf("-") > -1 )
				{
					tmpStrArray = splitString(tmpStr, "-");
					tmpStr = tmpStr.replaceAll("-", "");
					
					for ( int i=0; i<tmpStrArray.length-1; i++ )
					{
						tmpStr = "0" + tmpStr;
					}
				}

				// Without a point the digit count picks the split: 2 digits are all fraction, 8
				// give four integer and four fraction digits, 9 give two and seven, 7 give three
				// and four, 1 digit becomes "0.0" plus that digit, and every other count takes the
				// last two digits as the fraction.
				if ( tmpStr.length() % 2 == 0 )
				{
					if ( tmpStr.length() == 2 )
					{
						strInt = "0";
						strSpilt = tmpStr;
					}
					else if ( tmpStr.length() == 8 )
					{
						strInt = tmpStr.substring(0, 4);
						strSpilt = tmpStr.substring(4, tmpStr.length());
						
						long ltmp = 0;
						try
						{
							ltmp = Long.parseLong(strInt);
						}
						catch (Exception e )
						{
							e.printStackTrace();
						}
						
						if ( ltmp == 0 )
						{
							strInt = "0";
						}
						else
						{
							strInt = String.valueOf(ltmp);
							if ( strInt.length() < 4 )
							{
								strInt = strInt + "";
							}
							else
							{
								strInt = strInt.substring(0, 1) + "," + strInt.substring(1, strInt.length());
							}
						}
					}
					else
					{
						// "123456" gives integer "1234", shown as "1,234", and fraction "56", so
						// the result is "1,234.56".
						strInt = tmpStr.substring(0, tmpStr.length()-2);
						strSpilt = tmpStr.substring(tmpStr.length()-2, tmpStr.length());
						
						long ltmp = 0;
						try
						{
							ltmp = Long.parseLong(strInt);
						}
						catch (Exception e )
						{
							e.printStackTrace();
						}

						if ( ltmp == 0 )
						{
							strInt = "0";
						}
						else
						{
							strInt = String.valueOf(ltmp);
							// 判断是否有千单位
							if ( !strInt.equals("0") )
							{
								if ( strInt.length()%2 == 0 )
								{
									if ( strInt.length() == 2 )
									{
									}
									else
									{
										if ( strInt.length() % 3 == 1 )
										{
											if ( strInt.length() == 4 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, strInt.length());
											}
											else if ( strInt.length() == 10 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, strInt.length());
											}
											else if ( strInt.length() == 16 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, 10) + "," + strInt.substring(10, 13) + "," + strInt.substring(13, strInt.length());
											}
										}
										else if ( strInt.length() % 3 == 2 )
										{
											if ( strInt.length() == 8 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, strInt.length());
											}
											else if ( strInt.length() == 14 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, 8) + "," + strInt.substring(8, 11) + "," + strInt.substring(11, strInt.length());
											}
										}
										else if ( strInt.length() == 3 )
										{
											strInt = strInt + "";
										}
										else if ( strInt.length() == 6 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, strInt.length());
										}
										else if ( strInt.length() == 12 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, 9) + "," + strInt.substring(9, strInt.length());
										}
									}
								}
								else
								{
									if ( strInt.length() == 1 )
									{
									}
									else
									{
										if ( strInt.length() % 3 == 1 )
										{
											if ( strInt.length() == 7 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, strInt.length());
											}
											else if ( strInt.length() == 13 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, 10) + "," + strInt.substring(10, strInt.length());
											}
										}
										else if ( strInt.length() % 3 == 2 )
										{
											if ( strInt.length() == 5 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, strInt.length());
											}
											else if ( strInt.length() == 11 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, 8) + "," + strInt.substring(8, strInt.length());
											}
										}
										else if (strInt.length() == 3)
										{
											strInt = strInt + "";
										}
										else if ( strInt.length() == 9 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, strInt.length());
										}
										else if ( strInt.length() == 15 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, 9) + "," + strInt.substring(9, 12) + "," + strInt.substring(12, strInt.length());
										}
									}
								}
							}
						}
					}
				}
				else
				{
					if ( tmpStr.length() == 1 )
					{
						strInt = "0";
						strSpilt = "0" + tmpStr;
					}
					else if( tmpStr.length() == 9 )
					{
						strInt = tmpStr.substring(0, 2);
						strSpilt = tmpStr.substring(2, tmpStr.length());
						long ltmp = 0;
						try
						{
							ltmp = Long.parseLong(strInt);
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}

						if ( ltmp == 0 )
						{
							strInt = "0";
						}
						else
						{
							strInt = String.valueOf(ltmp);
						}
					}
					else if( tmpStr.length() == 7 )
					{
						strInt = tmpStr.substring(0, 3);
						strSpilt = tmpStr.substring(3, tmpStr.length());
						long ltmp = 0;
						try
						{
							ltmp = Long.parseLong(strInt);
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}

						if ( ltmp == 0 )
						{
							strInt = "0";
						}
						else
						{
							strInt = String.valueOf(ltmp);
						}
					}
					else{
						strInt = tmpStr.substring(0, tmpStr.length()-2);
						strSpilt = tmpStr.substring(tmpStr.length()-2, tmpStr.length());
						
						long ltmp = 0;
						try
						{
							ltmp = Long.parseLong(strInt);
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}

						if ( ltmp == 0 )
						{
							strInt = "0";
						}
						else
						{
							strInt = String.valueOf(ltmp);
							// 判断是否有千单位
							if ( !strInt.equals("0") )
							{
								if ( strInt.length()%2 == 0 )
								{
									if ( strInt.length() == 2 )
									{
									}
									else
									{
										if ( strInt.length() % 3 == 1 )
										{
											if ( strInt.length() == 4 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, strInt.length());
											}
											else if ( strInt.length() == 10 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, strInt.length());
											}
											else if ( strInt.length() == 16 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, 10) + "," + strInt.substring(10, 13) + "," + strInt.substring(13, strInt.length());
											}
										}
										else if ( strInt.length() % 3 == 2 )
										{
											if ( strInt.length() == 8 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, strInt.length());
											}
											else if ( strInt.length() == 14 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, 8) + "," + strInt.substring(8, 11) + "," + strInt.substring(11, strInt.length());
											}
										}
										else if ( strInt.length() == 3 )
										{
										}
										else if ( strInt.length() == 6 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, strInt.length());
										}
										else if ( strInt.length() == 12 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, 9) + "," + strInt.substring(9, strInt.length());
										}
									}
								}
								else
								{
									if ( strInt.length() == 1 )
									{
									}
									else
									{
										if ( strInt.length() % 3 == 1 )
										{
											if ( strInt.length() == 7 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, strInt.length());
											}
											else if ( strInt.length() == 13 )
											{
												strInt = strInt.substring(0, 1) + "," + strInt.substring(1, 4) + "," + strInt.substring(4, 7) + "," + strInt.substring(7, 10) + "," + strInt.substring(10, strInt.length());
											}
										}
										else if ( strInt.length() % 3 == 2 )
										{
											if ( strInt.length() == 5 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, strInt.length());
											}
											else if ( strInt.length() == 11 )
											{
												strInt = strInt.substring(0, 2) + "," + strInt.substring(2, 5) + "," + strInt.substring(5, 8) + "," + strInt.substring(8, strInt.length());
											}
										}
										else if (strInt.length() == 3)
										{
											strInt = strInt + "";
										}
										else if ( strInt.length() == 9 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, strInt.length());
										}
										else if ( strInt.length() == 15 )
										{
											strInt = strInt.substring(0, 3) + "," + strInt.substring(3, 6) + "," + strInt.substring(6, 9) + "," + strInt.substring(9, 12) + "," + strInt.substring(12, strInt.length());
										}
									}
								}
							}
						}
					}
				}				
			}
		}

		// The sign is checked on the original text, so a minus anywhere, leading or trailing,
		// marks the result negative.
		if ( returnCode != null && returnCode.trim().indexOf("-") > -1 )
		{
			strInt = "-" + strInt;
		}
		
		str = strInt + "." + strSpilt;
		
		return str;
	}

	/*
	 * 将日期转换 String, 全零日期返回空串
	 */
	public static String switchNumToDate(String returnCode) {
		// Zero of any length gives "", any other number returns the input unchanged and untrimmed,
		// and null gives "". Text that Long.parseLong rejects, including padding spaces, throws
		// NumberFormatException.
		String str = "";

		if (returnCode != null) {

			long tmp = Long.parseLong(returnCode);

			if (tmp == 0) {
				if (returnCode.trim().length() == 8) {
					str = "";
				}
				if (returnCode.trim().length() == 6) {
					str = "";
				}
			} else {
				str = returnCode;
			}

		}

		return str;
	}
	
	/*
	 * 获得流水号(当前毫秒时间)
	 */
	public static String getRandTradeNO() {
		String randNum = "";
		// The current time in milliseconds as decimal digits; calls in the same millisecond return
		// the same value.
		long temp = System.currentTimeMillis();
		randNum = String.valueOf(temp);
		return randNum;
	}

	/**
	 * 获得中信已用的交易流水号 =============================================
	 */
	public synchronized static int getCITICTraceNo(String fileName) {
		
		// The file holds just a six-digit counter. It is raised by one, 999999 wrapping to 0,
		// written back and returned; when the file cannot be read or parsed, -1 is returned and
		// the file is left unchanged.
		FileInputStream in = null;
		int TraceNo = -1;
		try {
			in = new FileInputStream(fileName);
			byte[] b = new byte[6];
			in.read(b);
			TraceNo = Integer.parseInt(new String(b));
			if (TraceNo >= 999999) {
				TraceNo = 0;
			} else {
				TraceNo++;
			}

		} catch (Exception e) {
			TraceNo = -1;
		}

		try {
			if (in != null)
				in.close();
		} catch (Exception e) {
		}

		// Returning before the write keeps an unreadable file from being replaced.
		if(TraceNo==-1){
			return TraceNo;
		}
		
		FileOutputStream out = null;
		try {
			String sTraceNo = convertIntToStr(TraceNo, 6);
			out = new FileOutputStream(fileName);
			out.write(sTraceNo.getBytes());
			out.close();
			out = null;
		} catch (Exception e) {
		}

		try {
			if (out != null) {
				out.close();
				out=null;
			}
		} catch (Exception e) {
		}

		return TraceNo;
	}
	
	/**
	 * 保存中信的下一个交易流水号 =============================================
	 */
	public synchronized static void setCITICTraceNo(int oldTraceNo,String fileName) {
		
		// Overwrites the file with oldTraceNo + 1 as six digits; errors are ignored.
		FileOutputStream out = null;
		try {
			int newTraceNo = oldTraceNo + 1;
			String sTraceNo = convertIntToStr(newTraceNo, 6);
			out = new FileOutputStream(fileName);
			out.write(sTraceNo.getBytes());
			out.close();
			out = null;
		} catch (Exception e) {
		}

		try {
			if (out != null) {
				out.close();
				out=null;
			}
		} catch (Exception e) {
		}

	}	
	
	/*
	 * 作用: 将字符串转化成ascill码表示
	 */
	public static String getHexPwd(String str){
		// Lower-cases str, copies its first eight bytes in the default charset and prints them as
		// 16 lower-case hex digits: "ABCDEFGH" gives "6162636465666768". Input shorter than eight
		// bytes makes System.arraycopy throw, and longer input counts only up to its eighth byte.
		String workKey = "";
		String tmp = str;
		tmp=tmp.toLowerCase();
		
		byte[] tmpAA = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		byte[] tmpBB = tmp.getBytes();

		System.arraycopy(tmpBB, 0, tmpAA, 0, tmpAA.length);		
		for(int i = 0; i<tmpAA.length; i++){
			String tmpStr = convertByteToHexStr(tmpAA[i]);
			workKey += tmpStr;
		}
		return workKey;
	}
	
	/*
	 * 作用: 将字符串过滤成规定格式
	 */
	public static String splitString(String str){
		// Null or empty gives ""; otherwise every '|' becomes a space and the ends are trimmed, so
		// "abc|" gives "abc" and "a|b" gives "a b". Text without '|' is returned untrimmed.
		String tmpStr = "";

		if ( str != null && !str.equals("") )
		{
			tmpStr = str;
			
			if ( tmpStr.indexOf("|") > -1 )
			{			
				tmpStr = tmpStr.replace('|', ' ');
				tmpStr = tmpStr.trim();
			}
		}
		
		return tmpStr;
	}
	
	/**
	 * notice:执行外部命令并等待其结束, 返回退出码
	 * 
	 */
	public static int runShell(String shStr) throws Exception {
		// Runtime.exec splits the string on whitespace and starts the program directly, with no
		// shell, so pipes, redirection and quoting are not interpreted; the call blocks until the
		// process ends and returns its exit code.
		Process process = Runtime.getRuntime().exec(shStr);
		int result = process.waitFor();
		return result;
	}
	
	/**
	 * notice:按给定格式格式化金额
	 * 
	 */

	public static String formatAmt(String amtStr,String DecimalFormat_Pattern){
	     // amtStr must be plain decimal text that BigDecimal accepts, or NumberFormatException is
	     // thrown; "1234.5" with "#,##0.00" gives "1,234.50". DecimalFormat rounds half-even by
	     // default.
	     DecimalFormat format = new DecimalFormat(DecimalFormat_Pattern);
	     return format.format(new BigDecimal(amtStr));
	}
	
	public static boolean isNumeric(String str)
	{ 
		   // The pattern allows zero digits, so "" counts as numeric; signs, points and spaces do
		   // not, and null throws.
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   return pattern.matcher(str).matches();    
	}
	/**
	 * notice:把16进制字符串2274做倒序处理程序7422
	 * 
	 */	
	public static String convertHtoLow(String hexStr,int len){
		// Left-pads with zeros or cuts to len*2 hex characters, then reverses the order of the
		// two-character bytes: "12c0" with len 4 becomes "000012c0" and then "c0120000".
		String ret="";
		
		if(hexStr.length()<=len*2){
			hexStr=SysFunction.fillString(hexStr, len*2, '0', true);
		}
		else{
			hexStr=hexStr.substring(0, len*2);
		}
		
		for(int i=0;i<hexStr.length()/2;i++){
			ret+=hexStr.substring(hexStr.length()-(i+1)*2,hexStr.length()-i*2);
		}
						
		return ret;
	}
	
	public static java.util.Date getLastDayOfMonth(java.util.Date sDate1) {
		  // Keeps the time of day and moves the day to the last one the month really has, so
		  // February gives 28 or 29 by year.
		  Calendar cDay1 = Calendar.getInstance();
		  cDay1.setTime(sDate1);
		  final int lastDay = cDay1.getActualMaximum(Calendar.DAY_OF_MONTH);
		    cDay1.set(Calendar.DAY_OF_MONTH, lastDay);
		  return cDay1.getTime();
	}
	
	public static String getLastDayOfMonthStr(java.util.Date sDate1,String format){
		// The pattern is a SimpleDateFormat pattern applied in the default time zone.
		java.util.Date lastDate=getLastDayOfMonth(sDate1);
		DateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(lastDate);
	}
	
	public static String getLastDayOfMonthStr(String format){
		// Same as the overload above, for the month of the current moment.
		java.util.Date lastDate=getLastDayOfMonth(new java.util.Date());
		DateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(lastDate);
	}
	
	public static String getDayOfMonthStr(java.util.Date sDate1,String format){
		// Formats the whole given date with the pattern; nothing here selects the day of month.
		DateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(sDate1);
	}
	
	public static boolean isIcCard(String trac2){
		
		
		// 'D' counts as the same separator as '='. Only exactly two parts give a result, decided
		// by the character at index 4 of the second part, the service code's first digit: true
		// when it is '2' or '6'. A second part under 5 characters throws.
		String realTrac2=trac2.replace("D", "=");
		String[] trac=realTrac2.split("=");
		boolean result=false;
		if(trac.length==2){
			String mark=trac[1].substring(4, 5);
			
			if("2".equals(mark) 
					|| "6".equals(mark)){
				result=true;
			}
		}
		
		
		return result;
	}
	
	public static String getDateToString(java.util.Date date){
		String ret="";
		// Eight digits, year, month and day, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		ret=sdf.format(date);
		return ret;
	}

	public static java.util.Date getStringToDate(String str){
		
		// On a parse error the stack trace is printed and the current time is returned instead.
		// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into the
		// next month or year rather than failing.
		java.util.Date date=new java.util.Date();
		SimpleDateFormat daf= new SimpleDateFormat("yyyyMMdd");
		try {
			date=daf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	public static java.util.Date addDay(java.util.Date date,int num){
		
		// num may be negative; Calendar carries over month and year boundaries.
		Calendar curr = Calendar.getInstance();
		curr.setTime(date);
		curr.add(Calendar.DAY_OF_MONTH, num);
		
		return curr.getTime();
	}
	
	public static java.util.Date addMonthAndDay(java.util.Date date,int month,int day){
		
		Calendar curr = Calendar.getInstance();
		curr.setTime(date);
		// Months are added before days, which matters at month ends: one month and one day added
		// to the 31st of a month followed by a 30-day month first clamps to the 30th and then
		// gives the 1st of the month after.
		curr.add(Calendar.MONTH, month);
		curr.add(Calendar.DAY_OF_MONTH, day);
		
		return curr.getTime();
	}	
	
	public static void main(String[] args){
		// Prints "c0120000".
		System.out.println(convertHtoLow("12c0",4));
	}

}
