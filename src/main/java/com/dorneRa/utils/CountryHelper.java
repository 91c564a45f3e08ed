/*
 * Answers whether a country name, or a constant of one of the continent enums, belongs to a
 * region. Each continent has an enum whose constants carry a display name, plus two lookup
 * overloads. The String overload walks values() and compares display names exactly and
 * case-sensitively. The enum overload only tests the constant it is given. isInUk is the one
 * case-insensitive check, and it matches a single name; all members are static and keep no state
 * beyond the enum constants, so calls need no order.
 */
package com.dorneRa.utils;

public class CountryHelper
{
	/**
	 * The comparison ignores case, so "united kingdom" and "UNITED KINGDOM" both return true, and
	 * the empty string returns false before it. "United Kingdom" is also the UK constant of
	 * Europe, so isInEurope agrees only for that exact spelling.
	 */
	public static boolean isInUk(String country) {
		if("".equals(country)) return false;
		
		if (country.equalsIgnoreCase("United Kingdom")) {
			return true;
		}
		return false;
	}
	
	//Europe
	public static boolean isInEurope(String country) {
		// This is an exact, case-sensitive match against each display name: "France" returns true,
		// while "france" or " France" return false. An empty string skips every iteration and null
		// never equals a name, so both end at false. The list also holds the entry "Europe", so
		// passing the continent name returns true.
		for (Europe europe : Europe.values()) {
			if("".equals(country)) continue;
			if (europe.getCountryName().equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Every constant appears in values(), so this returns true for any non-null argument and false
	 * only for null.
	 */
	public static boolean isInEurope(Europe country) {
		for (Europe europe : Europe.values()) {
			if (country == null) continue;
			if (europe.equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Russia and Turkey are listed under Asia rather than here, so isInEurope("Russia") is false
	 * and isInAsia("Russia") is true.
	 */
	public enum Europe {
		EUROPE("Europe"),
		ALBANIA("Albania"),
		ANDORRA("Andorra"),
		ARMENIA("Armenia"),
		AUSTRIA("Austria"),
		AZERBAIJAN("Azerbaijan"),
		BELARUS("Belarus"),
		BELGIUM("Belgium"),
		BOSNIA("Bosnia and Herzegovina"),
		BULGARIA("Bulgaria"),
		CROATIA("Croatia"),
		CYPRUS("Cyprus"),
		CZECH("Czech Republic"),
		DENMARK("Denmark"),
		ESTONIA("Estonia"),
		FINLAND("Finland"),
		FRANCE("France"),
		GEORGIA("Georgia"),
		GERMANY("Germany"),
		GREECE("Greece"),
		HUNGARY("Hungary"),
		ICELAND("Iceland"),
		IRELAND("Ireland"),
		ITALY("Italy"),
		LATVIA("Latvia"),
		LIECHTENSTEIN("Liechtenstein"),
		LITUANIA("Lithuania"),
		LUXEMBOURG("Luxembourg"),
		MACEDONIA("Macedonia"),
		MALTA("Malta"),
		MOLDOVA("Moldova"),
		MONACO("Monaco"),
		MONTENEGRO("Montenegro"),
		NETHERLANDS("Netherlands"),
		NORWAY("Norway"),
		POLAND("Poland"),
		PORTUGAL("Portugal"),
		ROMANIA("Romania"),
		SANMARINO("San Marino"),
		SERBIA("Serbia"),
		SLOVAKIA("Slovakia"),
		SLOVENIA("Slovenia"),
		SPAIN("Spain"),
		SWEDEN("Sweden"),
		SWITZERLAND("Switzerland"),
		UKRAINE("Ukraine"),
		UK("United Kingdom"),
		VATICAN("Vatican City");
		
		/**
		 * This is the display name the String overload compares against; it is set once in the
		 * constructor.
		 */
		private String mValue;
		
		Europe(String value) {
			mValue = value;
		}
		
		public String getCountryName() { return mValue; }
	}
	
	//Asia
	public static boolean isInAsia(String country) {
		// This uses the same exact, case-sensitive name match as isInEurope: "Japan" is found,
		// "JAPAN" is not, and empty or null input returns false.
		for (Asia asia : Asia.values()) {
			if("".equals(country)) continue;
			if (asia.getCountryName().equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for any non-null constant and false for null.
	 */
	public static boolean isInAsia(Asia country) {
		for (Asia asia : Asia.values()) {
			if (country == null) continue;
			if (asia.equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	public enum Asia {
		AFGHANISTAN("Afghanistan"),
		BAHRAIN("Bahrain"),
		BANGLADESH("Bangladesh"),
		BHUTAN("Bhutan"),
		BRUNEI("Brunei"),
		MYANMAR("Myanmar"),
		CAMBODIA("Cambodia"),
		CHINA("China"),
		INDIA("India"),
		INDONESIA("Indonesia"),
		IRAN("Iran"),
		IRAQ("Iraq"),
		ISRAEL("Israel"),
		JAPAN("Japan"),
		JORDAN("Jordan"),
		KAZAKHSTAN("Kazakhstan"),
		KOREA_NORTH("North Korea"),
		KOREA_SOUTH("South Korea"),
		KUWAIT("Kuwait"),
		KYRGYZSTAN("Kyrgyzstan"),
		LAOS("Laos"),
		LEBANON("Lebanon"),
		MALAYSIA("Malaysia"),
		MALDIVES("Maldives"),
		MONGOLIA("Mongolia"),
		NEPAL("Nepal"),
		OMAN("Oman"),
		PAKISTAN("Pakistan"),
		PHILIPPINES("Philippines"),
		QATAR("Qatar"),
		RUSSIA("Russia"),
		SAUDI_ARABIA("Saudi Arabia"),
		SINGAPORE("Singapore"),
		SRI_LANKA("Sri Lanka"),
		SYRIA("Syria"),
		TAJIKISTAN("Tajikistan"),
		THAILAND("Thailand"),
		TURKEY("Turkey"),
		TURKMENISTAN("Turkmenistan"),
		UNITED_EMIRATES("United Arab Emirates"),
		UZBEKISTAN("Uzbekistan"),
		VIETNAM("Vietnam"),
		YEMEN("Yemen");
		
		private String mValue;
		
		Asia(String value) {
			mValue = value;
		}
		
		public String getCountryName() { return mValue; }
	}
	
	//Africa
	public static boolean isInAfrica(String country) {
		// Names must match the listed spelling exactly; the entry is "Burkina", so "Burkina Faso"
		// returns false, and empty or null input returns false too.
		for (Africa africa : Africa.values()) {
			if("".equals(country)) continue;
			if (africa.getCountryName().equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for any non-null constant and false for null.
	 */
	public static boolean isInAfrica(Africa country) {
		for (Africa africa : Africa.values()) {
			if (country == null) continue;
			if (africa.equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	public enum Africa {
		ALGERIA("Algeria"),
		ANGOLA("Angola"),
		BENIN("Benin"),
		BOTSWANA("Botswana"),
		BURKINA("Burkina"),
		BURUNDI("Burundi"),
		CAMEROON("Cameroon"),
		CAPE_VERDE("Cape Verde"),
		CAR("Central African Republic"),
		CHAD("Chad"),
		COMOROS("Comoros"),
		CONGO("Congo"),
		DJIBOUTI("Djibouti"),
		EGYPT("Egypt"),
		EQUATORIAL_GUINEA("Equatorial Guinea"),
		ERITREA("Eritrea"),
		ETHIOPIA("Ethiopia"),
		GABON("Gabon"),
		GAMBIA("Gambia"),
		GHANA("Ghana"),
		GUINEA("Guinea"),
		GUINEA_BISSAU("Guinea-Bissau"),
		IVORY_COAST("Ivory Coast"),
		KENYA("Kenya"),
		LESOTHO("Lesotho"),
		LIBERIA("Liberia"),
		LIBYA("Libya"),
		MADAGASCAR("Madagascar"),
		MALAWI("Malawi"),
		MALI("Mali"),
		MAURITANIA("Mauritania"),
		MAURITIUS("Mauritius"),
		MOROCCO("Morocco"),
		MOZAMBIQUE("Mozambique"),
		NAMIBIA("Namibia"),
		NIGER("Niger"),
		NIGERIA("Nigeria"),
		RWANDA("Rwanda"),
		SENEGAL("Senegal"),
		SEYCHELLES("Seychelles"),
		SIERRA_LEONE("Sierra Leone"),
		SOMALIA("Somalia"),
		SOUTH_AFRICA("South Africa"),
		SOUTH_SUDAN("South Sudan"),
		SUDAN("Sudan"),
		SWAZILAND("Swaziland"),
		TANZANIA("Tanzania"),
		TOGO("Togo"),
		TUNISIA("Tunisia"),
		UGANDA("Uganda"),
		ZAMBIA("Zambia"),
		ZIMBABWE("Zimbabwe");
		
		private String mValue;
		
		Africa(String value) {
			mValue = value;
		}
		
		public String getCountryName() { return mValue; }
	}
	
	//South America
	public static boolean isInSouthAmerica(String country) {
		// This is an exact match over the thirteen listed names, "French Guiana" among them; empty
		// or null input returns false.
		for (SouthAmerica sAmerica : SouthAmerica.values()) {
			if("".equals(country)) continue;
			if (sAmerica.getCountryName().equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for any non-null constant and false for null.
	 */
	public static boolean isInSouthAmerica(SouthAmerica country) {
		for (SouthAmerica sAmerica : SouthAmerica.values()) {
			if (country == null) continue;
			if (sAmerica.equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	public enum SouthAmerica {
		ARGENTINA("Argentina"),
		BOLIVIA("Bolivia"),
		BRAZIL("Brazil"),
		CHILE("Chile"),
		COLOMBIA("Colombia"),
		ECUADOR("Ecuador"),
		FRENCH_GUIANA("French Guiana"),
		GUYANA("Guyana"),
		PARAGUAY("Paraguay"),
		PERU("Peru"),
		SURINAME("Suriname"),
		URUGUAY("Uruguay"),
		VENEZUELA("Venezuela");
		
		private String mValue;
		
		SouthAmerica(String value) {
			mValue = value;
		}
		
		public String getCountryName() { return mValue; }
	}
	
	//North America
	public static boolean isInNorthAmerica(String country) {
		// Only four names are listed, so only "United States", "Mexico", "Canada" or "Greenland"
		// spelled exactly return true.
		for (NorthAmerica nAmerica : NorthAmerica.values()) {
			if("".equals(country)) continue;
			if (nAmerica.getCountryName().equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true for any non-null constant and false for null.
	 */
	public static boolean isInNorthAmerica(NorthAmerica country) {
		for (NorthAmerica nAmerica : NorthAmerica.values()) {
			if (country == null) continue;
			if (nAmerica.equals(country)) {
				return true;
			}
		}
		return false;
	}
	
	public enum NorthAmerica {
		US("United States"),
		MEXICO("Mexico"),
		CANADA("Canada"),
		GREENLAND("Greenland");
		private String mValue;
		
		NorthAmerica(String value) {
			mValue = value;
		}
		
		public String getCountryName() { return mValue; }
	}
}
