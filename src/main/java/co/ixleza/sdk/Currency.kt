package co.ixleza.sdk

/**
 * Each symbol is the three-letter currency code and always equals the constant's own name, so name
 * and symbol can be used interchangeably.
 */
enum class Currency constructor(val symbol: String) {
    USD("USD"),
    KRW("KRW"),
    AED("AED"),
    LTL("LTL"),
    ARS("ARS"),
    MAD("MAD"),
    AUD("AUD"),
    MXN("MXN"), // Mexican peso
    BGN("BGN"),
    MYR("MYR"), // Malaysian ringgit
    BOB("BOB"),
    NOK("NOK"),
    BRL("BRL"),
    NZD("NZD"),
    CAD("CAD"),
    PEN("PEN"),
    CHF("CHF"),
    PHP("PHP"), // Philippine pesos
    CLP("CLP"),
    PKR("PKR"),
    CNY("CNY"),
    PLN("PLN"),
    COP("COP"),
    RON("RON"),
    CZK("CZK"), // Czech koruna
    RSD("RSD"),
    DKK("DKK"), // Danish krone
    RUB("RUB"),
    EGP("EGP"),
    SAR("SAR"),
    EUR("EUR"),
    SEK("SEK"), // Swedish krona
    GBP("GBP"),
    SGD("SGD"), // Singapore dollars
    HKD("HKD"),
    THB("THB"),
    HRK("HRK"),
    TRY("TRY"), // Turkish lira
    HUF("HUF"),
    TWD("TWD"), // New Taiwanese dollar
    IDR("IDR"),
    UAH("UAH"),
    ILS("ILS"), // Israeli new shekel
    VEF("VEF"),
    INR("INR"),
    VND("VND"), // Vietnamese dong
    JPY("JPY"),
    ZAR("ZAR"),
}
