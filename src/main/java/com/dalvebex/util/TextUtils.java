/*
 * Small static helpers for text and dates: a sign name looked up from month and day, an age from a
 * birth date against the device clock, an empty-input check on an EditText, and a string of random
 * decimal digits. The methods keep no state and do not call one another.
 */
package com.dalvebex.util;

import android.widget.EditText;

import java.util.Calendar;
import java.util.Random;

/**
 * 文字处理工具类
 */
public class TextUtils {
	 /**
	  * month is a zero-based index into both arrays and must be 0–11. With month 0, a day before
	  * 20 steps back to -1 and takes entry 11; day 25 keeps entry 0.
	  */
	 public static String getConstellation(int month, int day){  
	        // 星座名称
	        String[] constellationArr = {"\u6c34\u74f6\ufffd?", "\u53cc\u9c7c\ufffd?", "\u767d\u7f8a\ufffd?",
	                "\u91d1\u725b\ufffd?", "\u53cc\u5b50\ufffd?", "\u5de8\u87f9\ufffd?", "\u72ee\u5b50\ufffd?",
	                "\u5904\u5973\ufffd?", "\u5929\u79e4\ufffd?", "\u5929\u874e\ufffd?", "\u5c04\u624b\ufffd?",
	                "\u9b54\u7faf\ufffd?"};  
	        // 最后一位 月底
	        int[] constellationEdgeDay = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};  
	        // 返回的星座字符串 
	        String constellation = ""; 
	        if(day < constellationEdgeDay[month])  
	        { // 当前日期小于最后一天,月份减一
	            month = month - 1;  
	        }  

	        if(month >= 0)  
	        { // 返回对应星座名称
	            constellation = constellationArr[month];  
	        }  
	        else
	        { // 如果索引值为-1 返回魔羯座
	            constellation = constellationArr[11];  
	        }  
	        return constellation;  
	    }  
	 public static int getAge(int year, int month, int date) {  
	        Calendar now = Calendar.getInstance();  
	        // 现在年减去生日年
	        int age = now.get(Calendar.YEAR) - year;  
	        // 仅当生日年为今年时：如果当前月>生日的月，否则如果当前月==生日月，且当前日>=生日日，age+1
	        if (now.get(Calendar.YEAR) == year) {
	            if (now.get(Calendar.MONTH) > month) {  
	                age = now.get(Calendar.YEAR) - year + 1;  
	            } else if (now.get(Calendar.MONTH) == month) {  
	                if (now.get(Calendar.DATE) >= date) {  
	                    age = now.get(Calendar.YEAR) - year + 1;  
	                } else {
	                    age = now.get(Calendar.YEAR) - year;    
	                }
	            }
	        }   
	        // A birth year later than the current year gives a negative difference, which is
	        // clamped to 0.
	        if(age < 0)  {
	        	age = 0;      
	        }
	        return age;  
	    }  
	 
	 	/**
		 * 判断用户名和密码在输入框是否以空输入
		 * @param editText
		 * @return
		 */
		public static boolean isNull(EditText editText) {
			// Trimming makes whitespace-only input count as empty.
			String text = editText.getText().toString().trim();
			if (text == null || text.length() <= 0) {
				return true;
			} else {
				return false;
			}

		}
		
		
		
		/**
		 * Builds a string of NumLen characters, each a digit 0–9 drawn on its own, so leading
		 * zeros can occur; zero or a negative length gives "".
		 */
		public static String getRandomNumStr(int NumLen) {
			Random random = new Random(
					System.currentTimeMillis());
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < NumLen; i++) {
				int randomNum = random.nextInt(10);
				str.append(randomNum);
			}
			return str.toString();
		}	 
}
