/*
 * Turns English XML Schema validation messages into Polish text for display. translateMessage
 * first strips technical prefixes through cleanMessage. It then splits the result at each period
 * followed by a space outside quoted values, passes each sentence to translateSingleMessage and
 * joins the outputs with single spaces. translateSingleMessage picks a template by looking for
 * fixed English phrases and fills it from the quoted names that extractQuotedValues returns, so
 * cleanMessage must run first to reduce braced, namespace-qualified names to plain quoted names. A
 * sentence that matches no template passes through unchanged, and all methods are static and keep
 * no state.
 */
package unnamed;

import java.util.ArrayList;

public class ValidationMessageTranslator {
      
    /**
     * Each prefix is removed wherever it occurs, not only at the start. The order matters for
     * quoted names: braces are dropped first, so a name written as '{"ns":Faktura}' becomes
     * '"ns":Faktura', and for the two namespaces handled below it is then reduced to 'Faktura'.
     */
    public static String cleanMessage(String message) {
        
        message = JsonUtil.replace(message, "cvc-complex-type.2.4.a: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-minInclusive-valid: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-type.3.1.3: ", ""); // usunięcie niejasnego prefiksu  
        message = JsonUtil.replace(message, "cvc-enumeration-valid: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-pattern-valid: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-complex-type.2.4.b: ", ""); // usunięcie niejasnego prefiksu
        
        // Both markers are required, so a message with a stray brace elsewhere keeps its braces;
        // when both are present, every brace in the whole message is removed, not only the pair
        // around the quoted name.
        if (message.contains("'{") && message.contains("}'")) {
            message = JsonUtil.replace(message, "{", "");
            message = JsonUtil.replace(message, "}", "");
        } 
       
        // Only these two namespace URIs, quoted and followed by a colon, are stripped. Element
        // names from any other namespace keep their prefix and then do not equal the quoted field
        // names that translateSingleMessage compares against.
        message = JsonUtil.replace(message, "\"http://crd.gov.pl/wzor/2023/06/29/12648/\":", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "\"http://crd.gov.pl/wzor/2025/06/25/13775/\":", ""); // usunięcie niejasnego prefiksu
                   
        message = JsonUtil.replace(message, "cvc-minLength-valid: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-datatype-valid.1.2.1: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-complex-type.3.1: ", ""); // usunięcie niejasnego prefiksu
        message = JsonUtil.replace(message, "cvc-complex-type.2.2: ", ""); // usunięcie niejasnego prefiksu

        
        return message;
    }        
    
    
    /**
     * Tłumaczy komunikat walidatora XSD na język polski, zdanie po zdaniu.
     */
      
    public static String translateMessage(String message) {
        
        StringBuilder displayMessage = new StringBuilder();
     
        message = ValidationMessageTranslator.cleanMessage(message);  // usunięcie technicznych prefiksów
        
        // podział na osobne komunikaty tłumaczone niezależnie     
        var multiMessages = message.split("\\. (?=(?:[^']*'[^']*')*[^']*$)"); // kropka, ale nie zmiennoprzecinkowa ani wewnątrz apostrofów...
        
        // split drops trailing empty strings, so a message made only of period-space separators
        // yields an empty array and is translated whole; an empty message instead yields one empty
        // element and goes through the loop.
        if (multiMessages.length == 0) {
            return ValidationMessageTranslator.translateSingleMessage(message);
        }
        
        // The separator removed by split is not restored, so each piece keeps only what its
        // template adds. For example, "Value 'x' is not facet-valid with respect to enumeration
        // '[1, 2]'. It must be a value from the enumeration." becomes two sentences: the facet
        // branch handles the first, the enumeration branch the second, and the results are joined
        // by one space.
        for (int i = 0; i< multiMessages.length; i++) { 
            if (i > 0) {
                displayMessage.append(" ");
            }
            displayMessage.append(translateSingleMessage(multiMessages[i])); 
        }           
               
        return displayMessage.toString();
    }
    
    
    /**
     * The first matching branch wins, so the order of the checks decides which template a sentence
     * gets, and a sentence matching none is returned as received. Extracted values keep their
     * surrounding apostrophes, which is why field names are compared as quoted strings such as
     * 'P_1' and appear quoted in the Polish output.
     */
    private static String translateSingleMessage(String message) {
        
        String value = "";
        String variant = "";
        String form = "";
        String field = ""; 
        String condition = ""; 
        
        // Quoted values are taken by position as value, variant, form and field. Missing positions
        // stay empty strings, so a message with fewer quotes still yields a sentence, only with
        // gaps.
        if (message.contains("Value") &&  message.contains("is not facet-valid with respect to")) {
            // wykorzystuję pojedyncze apostrofy do wyodrębnienia pól z komunikatu
           
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            }
            if (quotedValues.size() >= 2)
            {
                variant = quotedValues.get(1);
            }
             if (quotedValues.size() >= 3)
            {
                form = quotedValues.get(2);
            }
            if (quotedValues.size() >= 4)
            {
                field = quotedValues.get(3);
            }  
          
            String additionalText = "";
            
            if (message.contains("minInclusive")) {
               condition = "minimalnej wartości";
               additionalText = " dla pola typu " + form + "."; 
            } else if (message.contains("minLength")) {
               condition = "minimalnej długości równej"; 
               variant = form;
               additionalText = " dla pola typu " + field + "."; 
            } else if (message.contains("maxLength") || message.contains("with respect to length")) {
               // the same four quoted values as minLength: value, its length, the limit and the type
               condition = message.contains("maxLength") ? "maksymalnej długości równej" : "długości równej";
               variant = form;
               additionalText = " dla pola typu " + field + "."; 
            } else if (message.contains("enumeration")) {
               // No type is appended here; the second quoted value, the list of allowed values, is
               // shown as variant.
               condition = "wartości wyliczeniowej";
               additionalText = "."; 
            } else {
               condition = "schematu";
               additionalText = " dla pola typu " + form + "."; 
            } 
          
            message = "Wartość " + value + " nie spełnia warunków " +  condition + " " + variant + additionalText;
        } else if (message.contains("It must be a value from the enumeration")) {
              // This sentence carries no quoted values and gets a fixed text; it usually arrives
              // as its own piece after the split in translateMessage.
              message = "Musi być to wartość z wyliczenia.";
        } else if (message.contains("The value") && message.contains("of element") && message.contains("is not valid.") ) {
            // The first quoted value is the value and the second the element name. The name keeps
            // its apostrophes, so the equality checks below match only once cleanMessage has
            // removed the namespace prefix and braces.
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            }
            if (quotedValues.size() >= 2)
            {
                variant = quotedValues.get(1);
            }
                           
            // Known fields get a Polish explanation appended after the sentence; any other element
            // gets none.
            String additionalText = "";            
            if (variant.equals("'AdresL1'")) {
                additionalText = " 'AdresL1' - pełny adres, pole obowiązkowe.";
            } else if (variant.equals("'AdresL2'")) {
                additionalText = " 'AdresL2' - druga część adresu, pole opcjonalne.";
            } else if (variant.equals("'P_1'")) {
                additionalText = " 'P_1' - data wystawienia faktury, pole obowiązkowe.";
            } else if (variant.equals("'P_2'")) {
                additionalText = " 'P_2' - numer dokumentu faktury, pole obowiązkowe";
            } else if (variant.equals("'P_13_1'")) {
                additionalText = " 'P_13_1' - Suma wartości sprzedaży netto (w walucie dokumentu) ze stawką podstawową aktualnie 23% albo 22%."
                           + " W przypadku faktur zaliczkowych, kwota zaliczki netto."
                           + " W przypadku faktur korygujących, kwota różnicy.";
            } else if (variant.equals("'P_14_1'")) {
                additionalText = " 'P_14_1' - Kwota podatku od sumy wartości sprzedaży netto (w walucie dokumentu) objętej stawką podstawową aktualnie 23% albo 22%."
                        + " W przypadku faktur zaliczkowych, kwota podatku wyliczona według wzoru, o którym mowa w art. 106f ust. 1 pkt 3 ustawy."
                        + " W przypadku faktur korygujących, kwota różnicy."; 
            } else if (variant.equals("'Podmiot3'")) {
                additionalText = " 'Podmiot3' - zestaw danych identyfikacyjnych oraz danych adresowych podmiotów trzecich.";  
            } else if (variant.equals("'P_12'")) {
                additionalText = " 'P_12' - stawka podatku.";                 
            } else if (variant.equals("'P_16'")) {
                additionalText = " 'P_16' - Adnotacja \"metoda kasowa\". Jeśli występuje podać 1 jeśli nie podać 2.";
            } else if (variant.equals("'P_17'")) {
                additionalText = " 'P_17' - Adnotacja \"samofakturowanie\". Jeśli występuje podać 1 jeśli nie podać 2.";
            } else if (variant.equals("'P_18'")) {
                additionalText = " 'P_18' - Adnotacja \"odwrotne obciążenie\". Jeśli występuje podać 1 jeśli nie podać 2.";     
            } else if (variant.equals("'P_18A'")) {
                additionalText = " 'P_18A' - Adnotacja \"mechanizm podzielonej płatności\". Jeśli występuje podać 1 jeśli nie podać 2.";
            } 
            
            message = "Wartość " + value  + " dla pola " + variant + " jest niepoprawna." + additionalText; 
          
        } else if (message.contains("is not a valid value for")) {
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            }
            if (quotedValues.size() >= 2)
            {
                variant = quotedValues.get(1);
            }
          
            // The value comes first and the type or target second, both with their apostrophes
            // kept.
            message = value + " nie jest poprawną wartością dla " + variant + ".";
         
        } else if (message.contains("Value") && message.contains("of attribute") && 
                message.contains("is not valid with respect to the corresponding attribute use")) {
            
            // Expects the value, the attribute name and the element name as the first three quoted
            // strings, in that order.
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            }
            if (quotedValues.size() >= 2)
            {
                variant = quotedValues.get(1);
            }
            if (quotedValues.size() >= 3)
            {
                form = quotedValues.get(2);
            }
            
            message = "Wartość " + value + " atrybutu " + variant + " elementu " + form + " nie jest poprawna w odniesieniu do odpowiedniego użycia.";
            
        } else if (message.contains("Attribute") && message.contains("has a fixed value of")) {
            
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            }
            if (quotedValues.size() >= 2)
            {
                variant = quotedValues.get(1);
            }
           
            // The attribute name is the first quoted string and the fixed value the second.
            message = "Atrybut " + value + " ma stałą wartość " + variant + ".";
            
        } else if (message.contains("Element") && message.contains("must have no element [children]") &&
                message.contains("and the value must be valid")) {
            
            // Only the element name, the first quoted value, is used; the rest of the sentence is
            // replaced by a fixed text.
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            } 
           
            message = "Element " + value + " nie może zawierać żadnego elementu [dziecko], i wartosć musi być poprawna.";
    
        } else if (message.contains("The content of element") && message.contains("is not complete")) {
            
            ArrayList<String> quotedValues = ValidationMessageTranslator.extractQuotedValues(message);
            if (quotedValues.size() >= 1)
            {
                value = quotedValues.get(0);
            } 
            
            message = "Zawartość elementu " + value + " nie jest kompletna.";
            
        } else if (message.contains("One of") && message.contains("is expected.")) {
            
            //One of '{"http://crd.gov.pl/wzor/2023/06/29/12648/":AdresL1, "http://crd.gov.pl/wzor/2023/06/29/12648/":AdresL2, 
            //"http://crd.gov.pl/wzor/2023/06/29/12648/":GLN}' is expected.
             
            String flattenedValue = ValidationMessageTranslator.replaceAndTrim( "One of", "is expected.", "", message);
            
            // No quotes are parsed here. The sentence minus its two fixed English phrases,
            // trimmed, is the list of alternatives. After cleaning, the input shown above becomes
            // 'AdresL1, AdresL2, GLN', giving: Jedno z pól 'AdresL1, AdresL2, GLN' jest wymagane.
            message = "Jedno z pól " + flattenedValue + " jest wymagane.";
            
        } else if (message.contains("Invalid content was found starting with element")) {
            
            //"Invalid content was found starting with element '{\"http://crd.gov.pl/wzor/2023/06/29/12648/\":Faktura}'." 
           
            String flattenedValue = ValidationMessageTranslator.replaceAndTrim("Invalid content was found starting with element", "", "", message);
            
            // Only the leading phrase is stripped; whatever follows it, trimmed, is inserted
            // unchanged.
            message = "Znaleziono nieprawidłową treść zaczynającą się od elementu "  + flattenedValue + ".";
        } 
        
        return message;
    }
    
    
    // wyszukuje ciągi znaków oznaczone apostrofami i zwraca ich listę
    private static ArrayList<String> extractQuotedValues(String message) {
        
        // Toggles a flag on each apostrophe and copies characters while inside. At the closing
        // apostrophe the collected text, apostrophes included, is added and the buffer reset. For
        // "Value 'ab' of 'T'" the list is 'ab' then 'T'. Text after an unpaired final apostrophe
        // is never added, and an empty pair yields two apostrophes. No escaping is recognised, so
        // an apostrophe inside a value ends it early.
        StringBuilder value = new StringBuilder();
        ArrayList<String> values = new ArrayList<>();
        boolean insideQuotes = false;
        char[] carray = message.toCharArray();
        
        for (int i = 0; i < carray.length; i++) {
            char chr = carray[i];
            if (chr == '\'' || insideQuotes) {
                // ciąg znaków jest ograniczony z obu stron ', wszystko co po drodze ma zostać
                value.append(chr);
                if (chr == '\'') {
                    insideQuotes = !insideQuotes;
                }              
                if (!insideQuotes) {    // ostatnie odnalezione ', oddanie
                  values.add(value.toString());
                  value.setLength(0); 
                }             
            }
        }
        
        return values;
    }
    
    
    /**
     * Removes every occurrence of each non-empty pattern in order, str1 then str2 then str3, then
     * trims whitespace at both ends. An empty pattern is skipped rather than passed to
     * JsonUtil.replace, so callers pass "" for unused slots.
     */
    private static String replaceAndTrim(String str1, String str2, String str3, String text) {
        
        String result = text;
      
        if (!str1.isEmpty()) {
          result = JsonUtil.replace(result, str1, "");
        }
        if (!str2.isEmpty()) {
          result = JsonUtil.replace(result, str2, "");
        }
        if (!str3.isEmpty()) {
          result = JsonUtil.replace(result, str3, "");
        }
      
        // Obcinanie białych znaków z początku i końca
        result = result.trim();  
        return result;
    }
    
       
}
