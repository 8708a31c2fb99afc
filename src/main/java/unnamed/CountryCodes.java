/*
 * Holds the country table as two parallel arrays and uses them to turn phone numbers into a
 * country choice and back. fillCountries loads the names into a ChoiceGroup in table order, so a
 * selected index is also a row in codes. formatNumber joins the selected prefix with the typed
 * digits. detectCountry goes the other way: it reads a typed international number, uses
 * findCountryIndex to select the country, and strips the prefix from the field. findCountryIndexOf
 * looks up a stored prefix exactly. The arrays are public and static, so every caller shares them.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

/**
 * The country and dial-code table. Row i of names is the country whose international prefix is
 * row i of codes, in alphabetical order; 219 is the United States. Several countries share a
 * prefix ("+1", "+7", "+61"); searches by prefix take the highest row, so "+1" gives the United
 * States and "+7" gives Russia. A Location stores its country as a row number, the account
 * settings store it as the prefix ("ccode").
 */
public final class CountryCodes {
    /**
     * Set once a callback has been remembered; SettingsStore then adds further callbacks to the
     * stored list instead of replacing it.
     */
    public static boolean recentEnabled = false;

    /**
     * Display names that fillCountries shows. Each row must line up with the same row in codes;
     * inserting or removing a name without doing the same in codes shifts every later country to
     * the wrong prefix.
     */
    public static String[] names = {
        "Afghanistan",
        "Albania",
        "Algeria",
        "American Samoa",
        "Andorra",
        "Angola",
        "Anguilla",
        "Antigua and Barbuda",
        "Argentina",
        "Armenia",
        "Aruba",
        "Ascension Island",
        "Australia",
        "Austria",
        "Azerbaijan",
        "Bahamas",
        "Bahrain",
        "Bangladesh",
        "Barbados",
        "Belarus",
        "Belgium",
        "Belize",
        "Benin",
        "Bermuda",
        "Bhutan",
        "Bolivia",
        "Bosnia and Herzegovina",
        "Botswana",
        "Brazil",
        "British Virgin Islands",
        "Brunei",
        "Bulgaria",
        "Burkina Faso",
        "Burundi",
        "Cambodia",
        "Cameroon",
        "Canada",
        "Cape Verde",
        "Cayman Islands",
        "Central African Republic",
        "Chad",
        "Chile",
        "China",
        "Colombia",
        "Comoros",
        "Congo",
        "Congo, Democratic Republic",
        "Cook Islands",
        "Costa Rica",
        "Cote d'Ivoire",
        "Croatia",
        "Cuba",
        "Cyprus",
        "Czech Republic",
        "Denmark",
        "Djibouti",
        "Dominica",
        "Dominican Republic",
        "East Timor",
        "Ecuador",
        "Egypt",
        "El Salvador",
        "Equatorial Guinea",
        "Eritrea",
        "Estonia",
        "Ethiopia",
        "Falkland Islands",
        "Faroe Islands",
        "Fiji",
        "Finland",
        "France",
        "French Guiana",
        "French Polynesia",
        "Gabon",
        "Gambia",
        "Georgia",
        "Germany",
        "Ghana",
        "Gibraltar",
        "Greece",
        "Greenland",
        "Grenada",
        "Guadeloupe",
        "Guam",
        "Guatemala",
        "Guinea",
        "Guinea-Bissau",
        "Guyana",
        "Haiti",
        "Honduras",
        "Hong Kong",
        "Hungary",
        "Iceland",
        "India",
        "Indonesia",
        "Iran",
        "Iraq",
        "Ireland",
        "Israel",
        "Italy",
        "Jamaica",
        "Japan",
        "Jordan",
        "Kazakhstan",
        "Kenya",
        "Kiribati",
        "Korea, North",
        "Korea, South",
        "Kosovo",
        "Kuwait",
        "Kyrgyzstan",
        "Laos",
        "Latvia",
        "Lebanon",
        "Lesotho",
        "Liberia",
        "Libya",
        "Liechtenstein",
        "Lithuania",
        "Luxembourg",
        "Macau",
        "Macedonia",
        "Madagascar",
        "Malawi",
        "Malaysia",
        "Maldives",
        "Mali",
        "Malta",
        "Marshall Islands",
        "Martinique",
        "Mauritania",
        "Mauritius",
        "Mayotte",
        "Mexico",
        "Micronesia",
        "Moldova",
        "Monaco",
        "Mongolia",
        "Montenegro",
        "Montserrat",
        "Morocco",
        "Mozambique",
        "Myanmar",
        "Namibia",
        "Nauru",
        "Nepal",
        "Netherlands",
        "Netherlands Antilles",
        "New Caledonia",
        "New Zealand",
        "Nicaragua",
        "Niger",
        "Nigeria",
        "Niue",
        "Norfolk Island",
        "Northern Mariana Islands",
        "Norway",
        "Oman",
        "Pakistan",
        "Palau",
        "Palestinian Territory",
        "Panama",
        "Papua New Guinea",
        "Paraguay",
        "Peru",
        "Philippines",
        "Poland",
        "Portugal",
        "Puerto Rico",
        "Qatar",
        "Reunion",
        "Romania",
        "Russia",
        "Rwanda",
        "Saint Helena",
        "Saint Kitts and Nevis",
        "Saint Lucia",
        "Saint Pierre and Miquelon",
        "Saint Vincent and the Grenadines",
        "Samoa",
        "San Marino",
        "Sao Tome and Principe",
        "Saudi Arabia",
        "Senegal",
        "Serbia",
        "Seychelles",
        "Sierra Leone",
        "Singapore",
        "Slovakia",
        "Slovenia",
        "Solomon Islands",
        "Somalia",
        "South Africa",
        "South Sudan",
        "Spain",
        "Sri Lanka",
        "Sudan",
        "Suriname",
        "Swaziland",
        "Sweden",
        "Switzerland",
        "Syria",
        "Taiwan",
        "Tajikistan",
        "Tanzania",
        "Thailand",
        "Togo",
        "Tokelau",
        "Tonga",
        "Trinidad and Tobago",
        "Tunisia",
        "Turkey",
        "Turkmenistan",
        "Turks and Caicos Islands",
        "Tuvalu",
        "Uganda",
        "Ukraine",
        "United Arab Emirates",
        "United Kingdom",
        "United States",
        "Uruguay",
        "US Virgin Islands",
        "Uzbekistan",
        "Vanuatu",
        "Vatican City",
        "Venezuela",
        "Vietnam",
        "Wallis and Futuna",
        "Yemen",
        "Zambia",
        "Zimbabwe"
    };

    /**
     * Prefixes listed in the same row order as names, so a prefix is repeated wherever several
     * countries share it. "+262" is both Mayotte and Reunion, and prefix searches return Reunion
     * because it is the later row. Rows that start with the same digits, such as "+1" and "+1264",
     * are handled by the longest-match rule in findCountryIndex.
     */
    public static String[] codes = {
        "+93", "+355", "+213", "+1684", "+376", "+244", "+1264", "+1268", "+54", "+374",
        "+297", "+247", "+61", "+43", "+994", "+1242", "+973", "+880", "+1246", "+375",
        "+32", "+501", "+229", "+1441", "+975", "+591", "+387", "+267", "+55", "+1284",
        "+673", "+359", "+226", "+257", "+855", "+237", "+1", "+238", "+1345", "+236",
        "+235", "+56", "+86", "+57", "+269", "+242", "+243", "+682", "+506", "+225",
        "+385", "+53", "+357", "+420", "+45", "+253", "+1767", "+1809", "+670", "+593",
        "+20", "+503", "+240", "+291", "+372", "+251", "+500", "+298", "+679", "+358",
        "+33", "+594", "+689", "+241", "+220", "+995", "+49", "+233", "+350", "+30",
        "+299", "+1473", "+590", "+1671", "+502", "+224", "+245", "+592", "+509", "+504",
        "+852", "+36", "+354", "+91", "+62", "+98", "+964", "+353", "+972", "+39",
        "+1876", "+81", "+962", "+7", "+254", "+686", "+850", "+82", "+383", "+965",
        "+996", "+856", "+371", "+961", "+266", "+231", "+218", "+423", "+370", "+352",
        "+853", "+389", "+261", "+265", "+60", "+960", "+223", "+356", "+692", "+596",
        "+222", "+230", "+262", "+52", "+691", "+373", "+377", "+976", "+382", "+1664",
        "+212", "+258", "+95", "+264", "+674", "+977", "+31", "+599", "+687", "+64",
        "+505", "+227", "+234", "+683", "+672", "+1670", "+47", "+968", "+92", "+680",
        "+970", "+507", "+675", "+595", "+51", "+63", "+48", "+351", "+1787", "+974",
        "+262", "+40", "+7", "+250", "+290", "+1869", "+1758", "+508", "+1784", "+685",
        "+378", "+239", "+966", "+221", "+381", "+248", "+232", "+65", "+421", "+386",
        "+677", "+252", "+27", "+211", "+34", "+94", "+249", "+597", "+268", "+46",
        "+41", "+963", "+886", "+992", "+255", "+66", "+228", "+690", "+676", "+1868",
        "+216", "+90", "+993", "+1649", "+688", "+256", "+380", "+971", "+44", "+1",
        "+598", "+1340", "+998", "+678", "+379", "+58", "+84", "+681", "+967", "+260",
        "+263"
    };

    /**
     * Appending in array order makes each ChoiceGroup index equal to the row in names and codes,
     * which formatNumber and detectCountry depend on.
     */
    public static void fillCountries(ChoiceGroup cg) {
        for (int i = 0; i < names.length; i++) {
            cg.append(names[i], null);
        }
    }

    /**
     * The selected country's prefix followed by the field's number: "+1" and "5551234" give
     * "+15551234".
     */
    public static String formatNumber(ChoiceGroup cg, TextField field) {
        // Requires a selection. With none, getSelectedIndex returns -1 and indexing codes throws.
        return codes[cg.getSelectedIndex()] + field.getString();
    }

    /**
     * The row of the longest prefix that the number starts with, or -1. "+4930123" gives Germany.
     */
    public static int findCountryIndex(String number) {
        // The scan runs from the last row down. A row replaces the current match only when its
        // prefix is strictly longer, so among matches of equal length the highest row is kept.
        int found = -1;
        for (int i = codes.length - 1; i >= 0; i--) {
            // Trace "+12641234": the United States row "+1" matches first, Canada's "+1" is not
            // longer, and Anguilla's "+1264" (row 6) is longer and wins. "+15551234" keeps the
            // United States.
            if (number.startsWith(codes[i]) && (found == -1 || codes[i].length() > codes[found].length())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * The row whose prefix equals the text before the first space (the whole text without one),
     * or -1. "+44 2071234" and "+44" give the United Kingdom.
     */
    public static int findCountryIndexOf(String text) {
        // Text that starts with a space gives an empty code, which matches no row and returns -1.
        String code = text.indexOf(' ') == -1 ? text : text.substring(0, text.indexOf(' '));
        // Returning at the first match from the end picks the highest row when a prefix is shared.
        for (int i = codes.length - 1; i >= 0; i--) {
            if (code.equals(codes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For a number typed with its international prefix ("+" or "00"), selects the country and
     * leaves only the rest of the number in the field. Other numbers are left as they are.
     */
    public static void detectCountry(String number, ChoiceGroup cg, TextField field) {
        // A "00" prefix is rewritten to "+", so "004930123" is handled like "+4930123".
        if (number.startsWith("00")) {
            number = "+" + number.substring(2);
        }
        if (!number.startsWith("+")) {
            return;
        }
        // An unknown prefix leaves both the choice and the field unchanged, including the original
        // "00" form.
        int i = findCountryIndex(number);
        if (i != -1) {
            cg.setSelectedIndex(i, true);
            // The field keeps only the digits after the matched prefix: "+4930123" selects Germany
            // and leaves "30123".
            field.setString(number.substring(codes[i].length()));
        }
    }
}
