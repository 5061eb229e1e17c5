/*
 * Holds Turkish user-facing message strings, grouped into nested classes, plus an email regex and
 * two static validators. CheckTcNo tests an 11-digit number against two check digits computed from
 * its first nine digits. CheckCreditCard runs a Luhn sum over a 16-digit number, using subDigits.
 */
package com.torlavan.budo.tools;

public class Constants {
	
	/** EMail adresini kontrol etmek için kullanılır */
	public static String EmailStringPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	
	/**Yükleniyor mesajı*/
	public static String LoadingMessage = "Yükleniyor";
	public static String DoingPaymenMessage =  "Ödeme Yapılıyor";
	public static String PreparingMessage = "Hazırlanıyor";
	
	public static String GeneralErrorMessage = "Bağlantı hatası. Lütfen hattınızı kontrol ediniz.";
	public static String CantConnectMessage = "Sunucu servislerine ulaşılamıyor.";
	
	public static String ServerErrorMessage = "Sunucu hatası.";
	public static String ParseErrorMessage = "Dosya okuma hatası.";
	public static String DatabaseErrorMessage = "Veritabanı okuma hatası.";
	
	public static class KullaniciGiris{
		public static String InvalidSignInError = "Giriş yapılamadı.\nLütfen bilgilerinizi kontrol ediniz.";
		public static String EnterUsernameError = "Lütfen e-mail adresini giriniz.";
		public static String EnterPasswordError = "Lütfen şifre giriniz.";
		public static String SigninInMessage = "Giriş Yapılıyor";
	}
	
public static class KullaniciKayit{
		public static String DoingSignUpMessage = "Kayıt Yapılıyor";
		public static String DoingUserUpdateMessage = "Bilgileriniz Güncelleniyor";
	}

	public static class SeferAra{
		public static String InvalidDateError =  "Geçersiz tarih.";
		public static String InvalidChildrenBirthdateError =  "Çocuk kategorisindeki yolcular 6 yaşından büyük olamaz.";
		public static String InvalidReturnDateError =  "Dönüş tarihi başlangıç tarihinden önce olamaz.";
		public static String SelectStartDateError =  "Lütfen gidiş tarihi seçiniz.";
		public static String SelectStartPositionError =  "Lütfen gidiş noktası seçiniz.";
		public static String SelectEndPositionError =  "Lütfen varış noktası seçiniz.";
		public static String SelectReturnPositionError =  "Lütfen dönüş noktası seçiniz.";
		public static String SelectStartVoyageError =  "Lütfen gidiş seferinizi seçiniz.";
		public static String SelectReturnVoyageError =  "Lütfen dönüş seferinizi seçiniz.";
		public static String InvalidReturnVoyageError =  "Dönüş seferi gidiş seferinden önce veya gidiş seferiyle aynı olamaz.\nLütfen bilgilerinizi kontrol ediniz.";
		public static String InvalidAdultCountError =  "En az 1 Tam veya İndirimli yolcu seçilmelidir.";
		public static String ChildrenOverCountMessage =  "Yetişkin (Tam ve İndirimli kategorilerindeki herhangi bir yolcu)  sayısı kadar 0-6 yaş aralığındaki çocuklar için, ayrı bir koltuk işgal etmemek şartıyla ücret alınmaz.\nYetişkin sayısından fazla sayıdaki 0-6 yaş aralığındaki her bir çocuk için Öğrenci fiyat tarifesi uygulanır.";
		public static String NoStartVoyageFound =  "Aradığınız kriterde gidiş seferi bulunamadı.";
		public static String NoReturnVoyageFound =  "Aradığınız kriterde dönüş seferi bulunamadı.";
		
		
	}
	
	public static class KullaniciBilet{
		public static String NoResultFound = "Sistemde kayıtlı biletiniz bulunmamaktadır.";
	}
	
	/**
	 * Tc kimlik no kontrolü yapar
	 * @param tcKimlikNo
	 * @return true - kimlik numarası doğru, false - hatalı kimlik numarası
	 */
	public static boolean CheckTcNo(String tcKimlikNo)
	   {
			// Stays false for any input that is not 11 characters long, or that equals the one
			// string rejected outright.
			boolean returnvalue = false;
			
			if(tcKimlikNo.length() == 11 && !tcKimlikNo.equals("00000000000"))
			{

			// Only the length was checked, so a non-digit character throws NumberFormatException
			// here; a null argument already fails at length().
			long TcNo = Long.parseLong(tcKimlikNo);

		        long ATCNO, BTCNO, C1, C2, C3, C4, C5, C6, C7, C8, C9, Q1, Q2;

		        // Dividing by 100 drops the two check digits. ATCNO is then consumed digit by
		        // digit, while BTCNO keeps the nine-digit prefix.
		        ATCNO = TcNo / 100;
		        BTCNO = TcNo / 100;

		        // Digits are peeled from the right, so C1 is the ninth digit and C9 the first.
		        C1 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C2 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C3 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C4 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C5 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C6 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C7 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C8 = ATCNO % 10; ATCNO = ATCNO / 10;
		        C9 = ATCNO % 10; ATCNO = ATCNO / 10;
		        // The outer % 10 turns a result of 10 into 0. For the prefix 100000000, C9 is 1
		        // and every other digit is 0, so Q1 = (10 - 3) % 10 = 7.
		        Q1 = ((10 - ((((C1 + C3 + C5 + C7 + C9) * 3) + (C2 + C4 + C6 + C8)) % 10)) % 10);
		        // For the same prefix, (7*3 + 1) % 10 = 2, so Q2 = 8 and the input 10000000078
		        // passes.
		        Q2 = ((10 - ((((C2 + C4 + C6 + C8 + Q1) * 3) + (C1 + C3 + C5 + C7 + C9)) % 10)) % 10);

		        // Rebuilds the number from the prefix and the computed digits; equality means both
		        // trailing digits matched.
		        if((BTCNO * 100) + (Q1 * 10) + Q2==TcNo){
		        	returnvalue=true;
		        }else{
		        	returnvalue=false;
		        }
			}
	        return returnvalue;
	   }
	
	
	/**
	 * Kredi kartı no kontrolü yapar
	 * @param cardNo
	 * @return true - kart numarası doğru, false - hatalı kart numarası
	 */
	public static boolean CheckCreditCard(String cardNo){
		boolean valid= false;		
		// Any length other than exactly 16 returns false, including shorter card numbers.
		if (cardNo.length() != 16 || cardNo.equals("0000000000000000"))
		{
			return valid;
			
		}
		int sumOfOddDigits = 0, 
	        sumOfEvenDigits = 0;
		
		//for every digit
	    for (int i = 0; i < cardNo.length(); i++)
	    {
	        int digit = Integer.parseInt(String.valueOf(cardNo.charAt(i)));

	        //if its the i or even digit, double it and sum its digits
	        if (i % 2 == 0){
	            // Indices 0, 2, …, 14 are doubled, which for 16 digits are the digits Luhn doubles
	            // counting from the right. A 7 becomes 14, and subDigits gives 1+4 = 5.
	            sumOfEvenDigits += subDigits(digit * 2);
	        }
	        //if its i odd digit just sum it
	        else{
	            sumOfOddDigits += digit;
	        }
	    }
	
	    // For 4111111111111111: index 0 gives 8, the seven other even indices give 14 and the odd
	    // indices give 8. The total is 30, so the number is valid.
	    if ((sumOfEvenDigits + sumOfOddDigits) % 10 == 0){
	        valid = true;
	    }
	    return valid;
	}
	
	 
	 /**
	  * Returns the decimal digit sum; an input of zero or a negative value skips the loop and
	  * returns 0.
	  */
	 public static int subDigits(int digit)
	    {
	        int digitSum = 0;
	 
	        while (digit > 0)
	        {
	            digitSum += digit % 10;
	            digit /= 10;
	        }
	 
	        return digitSum;
	    }
}
