/*
 * Fills a set of static UI strings in one of five languages, chosen from a language code passed to
 * setLanguage: a naming prompt, yes/no labels and three notification messages. Callers must invoke
 * setLanguage before reading the fields. Until then NAMING, YES and NO are null, and NOTIFICATION
 * holds three nulls.
 */
package com.fenlavex.misc;

import com.fenlavex.names.AppStrings;

public class Language {
    public static String NAMING;
    public static String YES;
    public static String NO;
    /**
     * Index 0 holds the hungry message, index 1 the dirty message and index 2 the tired message.
     */
    public static String NOTIFICATION [] = new String[3];


    /**
     * Branches test with contains, not equals, in the order pt, es, ru, pl, so a tag such as
     * "pt_BR" selects Portuguese. Any unmatched code falls to English, and a null argument throws
     * NullPointerException.
     */
    public static void setLanguage(String language) {
        if (language.contains("pt")) {
            // Only the prefix is translated; the appended pet type stays the fixed constant,
            // giving for example "Nome do seu Cat".
            NAMING = "Nome do seu "+AppStrings.PetType;
            YES = "sim";
            NO = "n\u00e3o";
            NOTIFICATION[0] = "est\u00e1 com fome!";
            NOTIFICATION[1] = "est\u00e1 sujo!!";
            NOTIFICATION[2] = "est\u00e1 cansado!";

        }else if (language.contains("es")) {
            NAMING = "El nombre de su "+AppStrings.PetType;
            YES = "s\u00ed";
            NO = "no";
            NOTIFICATION[0] = "est\u00e1 hambriento!";
            NOTIFICATION[1] = "es sucio!";
            NOTIFICATION[2] = "es cansado!";

        }else if (language.contains("ru")) {
            NAMING = "\u041d\u0430\u0437\u043e\u0432\u0438\u0442\u0435 \u0432\u0430\u0448 "+AppStrings.PetType;
            YES = "\u0414\u0430";
            NO = "\u041d\u0435\u0442";
            NOTIFICATION[0] = "\u0433\u043e\u043b\u043e\u0434\u0435\u043d!";
            NOTIFICATION[1] = "\u0433\u0440\u044f\u0437\u043d\u044b\u0439!";
            NOTIFICATION[2] = "\u0443\u0441\u0442\u0430\u043b!";

        }else if (language.contains("pl")) {
            NAMING = "Nazwij "+AppStrings.PetType;
            YES = "Tak";
            NO = "Nie";
            NOTIFICATION[0] = "jest g\u0142odny!";
            NOTIFICATION[1] = "jest brudny!";
            NOTIFICATION[2] = "jest zm\u0119czony!";
        }else{
            NAMING = "Name your "+AppStrings.PetType;
            YES = "Yes";
            NO = "No";
            NOTIFICATION[0] = "is hungry!";
            NOTIFICATION[1] = "is Dirty!";
            NOTIFICATION[2] = "is tired!";
        }
    }
}
