package online.solvolio.app.data

/**
 * Maps two-letter country codes to Russian display names for server titles.
 */
object CountryNames {
    /**
     * Keys must stay uppercase, because lookups uppercase the incoming code before matching.
     */
    private val names = mapOf(
        "AL" to "Албания",
        "AD" to "Андорра",
        "AT" to "Австрия",
        "BY" to "Беларусь",
        "BE" to "Бельгия",
        "BA" to "Босния и Герцеговина",
        "BG" to "Болгария",
        "HR" to "Хорватия",
        "CY" to "Кипр",
        "CZ" to "Чехия",
        "DK" to "Дания",
        "EE" to "Эстония",
        "FI" to "Финляндия",
        "FR" to "Франция",
        "DE" to "Германия",
        "GR" to "Греция",
        "HU" to "Венгрия",
        "IS" to "Исландия",
        "IE" to "Ирландия",
        "IT" to "Италия",
        "LV" to "Латвия",
        "LI" to "Лихтенштейн",
        "LT" to "Литва",
        "LU" to "Люксембург",
        "MT" to "Мальта",
        "MD" to "Молдова",
        "MC" to "Монако",
        "ME" to "Черногория",
        "NL" to "Нидерланды",
        "MK" to "Северная Македония",
        "NO" to "Норвегия",
        "PL" to "Польша",
        "PT" to "Португалия",
        "RO" to "Румыния",
        "RU" to "Россия",
        "SM" to "Сан-Марино",
        "RS" to "Сербия",
        "SK" to "Словакия",
        "SI" to "Словения",
        "ES" to "Испания",
        "SE" to "Швеция",
        "CH" to "Швейцария",
        "TR" to "Турция",
        "UA" to "Украина",
        "GB" to "Великобритания",
        "VA" to "Ватикан",
        "US" to "США",
        "CA" to "Канада",
        "MX" to "Мексика",
        "AR" to "Аргентина",
        "BO" to "Боливия",
        "BR" to "Бразилия",
        "CL" to "Чили",
        "CO" to "Колумбия",
        "CR" to "Коста-Рика",
        "CU" to "Куба",
        "DO" to "Доминиканская Республика",
        "EC" to "Эквадор",
        "SV" to "Сальвадор",
        "GT" to "Гватемала",
        "HN" to "Гондурас",
        "JM" to "Ямайка",
        "NI" to "Никарагуа",
        "PA" to "Панама",
        "PY" to "Парагвай",
        "PE" to "Перу",
        "UY" to "Уругвай",
        "VE" to "Венесуэла",
        "AF" to "Афганистан",
        "AM" to "Армения",
        "AZ" to "Азербайджан",
        "BH" to "Бахрейн",
        "BD" to "Бангладеш",
        "BT" to "Бутан",
        "BN" to "Бруней",
        "KH" to "Камбоджа",
        "CN" to "Китай",
        "GE" to "Грузия",
        "HK" to "Гонконг",
        "IN" to "Индия",
        "ID" to "Индонезия",
        "IR" to "Иран",
        "IQ" to "Ирак",
        "IL" to "Израиль",
        "JP" to "Япония",
        "JO" to "Иордания",
        "KZ" to "Казахстан",
        "KW" to "Кувейт",
        "KG" to "Киргизия",
        "LA" to "Лаос",
        "LB" to "Ливан",
        "MY" to "Малайзия",
        "MV" to "Мальдивы",
        "MN" to "Монголия",
        "MM" to "Мьянма",
        "NP" to "Непал",
        "PK" to "Пакистан",
        "PH" to "Филиппины",
        "QA" to "Катар",
        "SA" to "Саудовская Аравия",
        "SG" to "Сингапур",
        "KR" to "Южная Корея",
        "LK" to "Шри-Ланка",
        "SY" to "Сирия",
        "TW" to "Тайвань",
        "TJ" to "Таджикистан",
        "TH" to "Таиланд",
        "TM" to "Туркменистан",
        "AE" to "ОАЭ",
        "UZ" to "Узбекистан",
        "VN" to "Вьетнам",
        "YE" to "Йемен",
        "DZ" to "Алжир",
        "AO" to "Ангола",
        "BJ" to "Бенин",
        "BW" to "Ботсвана",
        "BF" to "Буркина-Фасо",
        "BI" to "Бурунди",
        "CM" to "Камерун",
        "CV" to "Кабо-Верде",
        "CF" to "ЦАР",
        "TD" to "Чад",
        "KM" to "Коморы",
        "CG" to "Конго",
        "CD" to "ДР Конго",
        "CI" to "Кот-д’Ивуар",
        "DJ" to "Джибути",
        "EG" to "Египет",
        "ER" to "Эритрея",
        "ET" to "Эфиопия",
        "GA" to "Габон",
        "GM" to "Гамбия",
        "GH" to "Гана",
        "GN" to "Гвинея",
        "GW" to "Гвинея-Бисау",
        "KE" to "Кения",
        "LS" to "Лесото",
        "LR" to "Либерия",
        "LY" to "Ливия",
        "MG" to "Мадагаскар",
        "MW" to "Малави",
        "ML" to "Мали",
        "MR" to "Мавритания",
        "MU" to "Маврикий",
        "MA" to "Марокко",
        "MZ" to "Мозамбик",
        "NA" to "Намибия",
        "NE" to "Нигер",
        "NG" to "Нигерия",
        "RW" to "Руанда",
        "ST" to "Сан-Томе и Принсипи",
        "SN" to "Сенегал",
        "SC" to "Сейшелы",
        "SL" to "Сьерра-Леоне",
        "SO" to "Сомали",
        "ZA" to "ЮАР",
        "SS" to "Южный Судан",
        "SD" to "Судан",
        "SZ" to "Эсватини",
        "TZ" to "Танзания",
        "TG" to "Того",
        "TN" to "Тунис",
        "UG" to "Уганда",
        "ZM" to "Замбия",
        "ZW" to "Зимбабве",
        "AU" to "Австралия",
        "NZ" to "Новая Зеландия",
        "FJ" to "Фиджи",
        "PG" to "Папуа — Новая Гвинея",
        "WS" to "Самоа",
        "TO" to "Тонга",
        "SB" to "Соломоновы Острова",
        "VU" to "Вануату",
    )

    /**
     * Null or blank codes yield the generic label "Сервер". Unknown codes come back unchanged.
     */
    fun countryLabel(code: String?): String {
        if (code.isNullOrBlank()) return "Сервер"
        // Kotlin's uppercase() is locale-invariant, so "de" becomes "DE" under any device locale
        // and still matches.
        val normalized = code.uppercase()
        // The fallback returns the original casing, so "xx" stays "xx" rather than "XX".
        return names[normalized] ?: code
    }

    fun defaultServerTitle(code: String?, deviceIndex: Int = 0): String {
        val country = countryLabel(code)
        return country
    }

    /**
     * The title is trimmed and one trailing "-digits" suffix is removed. For example, " Германия-2
     * " becomes "Германия", and "A-1-2" becomes "A-1". The outer trim runs first so trailing
     * spaces cannot hide the suffix from the end-anchored regex. The second trim removes spaces
     * that sat before the suffix.
     */
    fun cleanServerTitle(title: String?, countryCode: String?): String {
        // Drops a trailing numeric suffix such as "-2" from the title
        val trimmed = title?.trim().orEmpty().replace(Regex("-\\d+$"), "").trim()
        // A null title, a blank title, or one made only of a suffix such as "-3" ends up empty
        // here. It then falls back to the country label, or to "Сервер" when the code is also
        // missing.
        if (trimmed.isBlank()) return countryLabel(countryCode)
        return trimmed
    }
}
