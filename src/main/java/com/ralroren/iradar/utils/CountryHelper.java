/*
 * Lists countries by continent as enums whose constants carry English display names, and answers
 * whether a country belongs to a continent. Each continent has two checks. One takes a
 * display-name string and scans that enum's values() for an exact, case-sensitive match on
 * getCountryName(). The other takes a constant of the enum itself. isInUk is a separate
 * case-insensitive test for one name, and since all methods are static and the enums fixed, no
 * state is shared.
 */
package com.ralroren.iradar.utils;

public class CountryHelper {
	/**
	 * European countries plus a EUROPE entry named after the continent itself, so
	 * isInEurope("Europe") returns true. Russia and Turkey are listed in Asia, not here.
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
		 * Display name given to the constructor; it is the only value the string-based checks
		 * compare against.
		 */
		private String mValue;
		Europe(String val){
			this.mValue=val;
		}
		public String getCountryName(){			
			return this.mValue;
		}
	}

	/**
	 * Asian countries; a name listed here is not in Europe, so for example isInEurope("Russia") is
	 * false.
	 */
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
		Asia(String val){
			this.mValue=val;
		}
		public String getCountryName(){			
			return this.mValue;
		}
	}

	/**
	 * African countries under short constant names; CAR maps to "Central African Republic", and
	 * only that full text matches isInAfrica(String).
	 */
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
		Africa(String val){
			this.mValue=val;
		}
		public String getCountryName(){			
			return this.mValue;
		}
	}

	/**
	 * South American countries, with French Guiana as its own entry.
	 */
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
		SouthAmerica(String val){
			this.mValue=val;
		}
		public String getCountryName(){			
			return this.mValue;
		}
	}

	/**
	 * Only four entries, so a name such as "Guatemala" or "Australia" returns false from every
	 * check in this class.
	 */
	public enum NorthAmerica {
		US("United States"),
		MEXICO("Mexico"),
		CANADA("Canada"),
		GREENLAND("Greenland");

		private String mValue;
		NorthAmerica(String val){
			this.mValue=val;
		}
		public String getCountryName(){			
			return this.mValue;
		}
	}

	
	
	
	/**
	 * Matches only the text "United Kingdom", ignoring case, so "united kingdom" is true while
	 * "UK" or "Britain" is false. country must be non-null, since equalsIgnoreCase is called on it
	 * directly.
	 */
	public static boolean isInUk(String country) {
		boolean isUK = false;
		//compare if its UK
		if (!"".equals(country) && country.equalsIgnoreCase("United Kingdom"))  {
				isUK = true;
		}
		return isUK;
	}

	/**
	 * Scans Europe.values() in declaration order and stops at the first constant whose display
	 * name equals the argument exactly. Case matters: "France" is true, "france" and "FR" are
	 * false. An empty string gives false, and so does null, because String.equals(null) is false.
	 */
	public static boolean isInEurope(String country){
		boolean isInEurope = false;
		for(CountryHelper.Europe state : CountryHelper.Europe.values()){			
			if(!"".equals(country)){
				if(state.getCountryName().equals(country)){
					isInEurope = true;
					break;
				}
			}
		}
		return isInEurope;		
	}
	
	/**
	 * Any non-null constant is found because it is always one of Europe.values(); null skips every
	 * comparison and returns false. Example: isInEurope(Europe.SPAIN) is true.
	 */
	public static boolean isInEurope(CountryHelper.Europe country){
		boolean isInEurope = false;
		for(CountryHelper.Europe state : CountryHelper.Europe.values()){			
			if(country != null){
				if(state.equals(country)){
					isInEurope = true;
					break;
				}
			}
		}
		return isInEurope;		
	}
	
	/**
	 * Same exact-name scan as isInEurope(String), over the Asia names; "South Korea" matches
	 * KOREA_SOUTH, while "Korea" matches nothing.
	 */
	public static boolean isInAsia(String country){
		boolean isInAsia = false;
		for(CountryHelper.Asia state : CountryHelper.Asia.values()){			
			if(!"".equals(country)){
				if(state.getCountryName().equals(country)){
					isInAsia = true;
					break;
				}
			}
		}
		return isInAsia;		
	}

	/**
	 * True for any non-null Asia constant, false for null.
	 */
	public static boolean isInAsia(CountryHelper.Asia country){
		boolean isInAsia = false;
		for(CountryHelper.Asia state : CountryHelper.Asia.values()){			
			if(country != null){
				if(state.equals(country)){
					isInAsia = true;
					break;
				}
			}
		}
		return isInAsia;		
	}
	
	/**
	 * Exact-name scan over Africa; "Ivory Coast" matches IVORY_COAST, and other spellings of that
	 * country match nothing.
	 */
	public static boolean isInAfrica(String country){
		boolean isInAfrica = false;
		for(CountryHelper.Africa state : CountryHelper.Africa.values()){			
			if(!"".equals(country)){
				if(state.getCountryName().equals(country)){
					isInAfrica = true;
					break;
				}
			}
		}
		return isInAfrica;		
	}

	/**
	 * True for any non-null Africa constant, false for null.
	 */
	public static boolean isInAfrica(CountryHelper.Africa country){
		boolean isInAfrica = false;
		for(CountryHelper.Africa state : CountryHelper.Africa.values()){			
			if(country != null){
				if(state.equals(country)){
					isInAfrica = true;
					break;
				}
			}
		}
		return isInAfrica;		
	}
	
	/**
	 * Exact-name scan over the thirteen SouthAmerica names; empty or null input gives false.
	 */
	public static boolean isInSouthAmerica(String country){
		boolean isInSouthAmerica = false;
		for(CountryHelper.SouthAmerica state : CountryHelper.SouthAmerica.values()){			
			if(!"".equals(country)){
				if(state.getCountryName().equals(country)){
					isInSouthAmerica = true;
					break;
				}
			}
		}
		return isInSouthAmerica;		
	}

	/**
	 * True for any non-null SouthAmerica constant, false for null.
	 */
	public static boolean isInSouthAmerica(CountryHelper.SouthAmerica country){
		boolean isInSouthAmerica = false;
		for(CountryHelper.SouthAmerica state : CountryHelper.SouthAmerica.values()){			
			if(country != null){
				if(state.equals(country)){
					isInSouthAmerica = true;
					break;
				}
			}
		}
		return isInSouthAmerica;		
	}
	
	/**
	 * Exact-name scan over the four NorthAmerica names; the US must be given as "United States",
	 * so "USA" returns false.
	 */
	public static boolean isInNorthAmerica(String country){
		boolean isInNorthAmerica = false;
		for(CountryHelper.NorthAmerica state : CountryHelper.NorthAmerica.values()){			
			if(!"".equals(country)){
				if(state.getCountryName().equals(country)){
					isInNorthAmerica = true;
					break;
				}
			}
		}
		return isInNorthAmerica;		
	}

	/**
	 * True for any non-null NorthAmerica constant, false for null.
	 */
	public static boolean isInNorthAmerica(CountryHelper.NorthAmerica country){
		boolean isInNorthAmerica = false;
		for(CountryHelper.NorthAmerica state : CountryHelper.NorthAmerica.values()){			
			if(country != null){
				if(state.equals(country)){
					isInNorthAmerica = true;
					break;
				}
			}
		}
		return isInNorthAmerica;		
	}
}
