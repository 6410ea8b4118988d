package fr.belradex.apps.android.fd10217.utils;

import android.content.Context;
import android.text.TextUtils;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.rangeseekbar.BitmapUtil;
import fr.belradex.apps.android.typeface.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;

/**
 * classe utilitaire
 *
 */
public class TextUtil {

	/**
	 * replace une occurence dans un text par une autre
	 * @param src - le text source que l'on va changé
	 * @param search - la chaine a chercher dans le text source
	 * @param replacement - chaine a rajouter dans le text source si la recherhce est positif
	 * @return - une copie du text source annoté
	 */
	public static String replace(String src, String search, String replacement){
		// search is placed into the pattern unescaped, so regex metacharacters in it are
		// interpreted, and "$" or "\" in replacement refer to groups; only "{search}" with literal
		// braces matches.
		String regex = "\\{"+search+"\\}";
		return src.replaceAll(regex, replacement);
	}

	/**
	 * annotation lié à une ressource string pour inclure un texte
	 * @param c - le context
	 * @param var - l'id de la resource string
	 * @param o - le text à inclure et remplacer sur l'annotation {0} si trouve
	 * @return - le texte modifié
	 */
	public static CharSequence templateObject(Context c, int var, Object o){
		// Wraps the single value so it goes through the same digit-grouping as the array form.
		return templateObject(c, var, new Object[]{o});
	}
	

	/**
	 * annotation lié à une ressource string pour inclure une list de texte
	 * @param c - le context
	 * @param var - l'id de la resource string
	 * @param list - un tableau de texte a inclure dans l'annotation dans l'ordre
	 * @return - le text modifié avec les différents textes inclu
	 */
	public static CharSequence templateObject(Context c, int var, final Object[] list){
		String format = c.getString(var);
		Object[] formattedList = new Object[list.length];

		int i = 0;
		// Values of one or two characters, and any that is not all digits, are passed as plain
		// Strings; longer numbers get a space inserted every three digits counted from the end.
		for(Object object : list){
			formattedList[i] = String.valueOf(object);
			StringBuilder sb = new StringBuilder();
			sb.append(String.valueOf(object));
			if(sb.length() > 2 && TextUtils.isDigitsOnly(sb)){
				// Example: "12345" gets a space at 5 then at 2, giving "12 345 " with a trailing
				// space.
				for(int j = sb.length(); j > 0; j-=3){
					sb.insert(j, " ");
				}
				formattedList[i] = sb;
			}
			i++;
		}
		
		// MessageFormat treats single quotes in the resource as escape characters, and
		// placeholders are {0}, {1}, in array order.
		return MessageFormat.format(format, formattedList);
	}

	/**
	 * parcoure un tableau de string et vient annexer les valeurs dans un stringbuilder
	 * chaque item est precédé par " - " donc le hyphen et un espace et est annexe par un saut de ligne
	 * @param c - le context pour récupérer un text
	 * @param var - id de la ressource string pour la récuperer
	 * @param list - tabelau des différents item à annexer
	 * @return - un text format
	 */
	public static CharSequence convertStringArrayToCharSequence(Context c, int var, final String[] list){
		// The length only sets the initial capacity; the builder grows as items are appended.
		StringBuilder sb = new StringBuilder(list.length);

		for(String s : list){
			sb.append(" - ").append(s).append("\n");
		}

		// The whole list becomes one argument, so the resource must use {0}.
		CharSequence formattedString = templateObject(c,var,sb.toString());

		return formattedString;
	}

	/**
	 * vient splitter la chaine en 2 nombre par rapport au delimiteur et enleve l'unité
	 * @param _value - la chaine d'origine
	 * @param unite - le text a supp de la chaine
	 * @return - un tableau de string avec la chaine splitté
	 */
	public static String[] splitIntegerArrayOfTextview(CharSequence _value, String unite){
		// Expects exactly one "-" between two numbers; without one, value[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] value = String.valueOf(_value).replace(unite, "").split("-");
		value[0] = value[0].trim().replaceAll(" ", "");
		value[1] = value[1].trim().replaceAll(" ", "");

		return value;
	}

	/**
	 * vient formater une chaine en une chaine de type ### ### ### (groupes de 3 chiffres séparés par un espace)
	 * @param _value - la chaine à formater
	 * @return - la chaine modifié avec la nouvelle mise en forme
	 */
	public static String formatValue(String _value){
		DecimalFormatSymbols formatSyms = DecimalFormatSymbols.getInstance();
		formatSyms.setGroupingSeparator(' ');
		DecimalFormat format = new DecimalFormat("###,###.##", formatSyms);
		// Long.parseLong throws NumberFormatException on non-integer or grouped input, so the
		// ".##" fraction part never shows.
		return format.format(Long.parseLong(_value));
	}
	
	/**
	 * methode creatirce d'une textview
	 * @param c - contexte pour charger les ressources
	 * @param ressource - la ressource qui indique ou non un template
	 * @param value - le text à afficher
	 * @return - renvoie une textview créé
	 */
	public static TextView createTextView(Context c, int ressource, final String value){
		TextView textView = new TextView(c);		
		
		// -1 means plain text in the default colour; any other id is a string resource used as a
		// template.
		if(ressource == -1){
			textView.setTextColor(BitmapUtil.getColor(c, R.color.dynamic_textview_text_color));
		} else {
			textView.setTextColor(BitmapUtil.getColor(c, R.color.sub_text_red));
		}
		
		textView.setTextSize(15.0F);
		
		
		textView.setTypeface(MainActivity.base_font);
		if(ressource == -1){
			textView.setText(value);
		} else {
			CharSequence str = TextUtil.templateObject(c, ressource, value);
			textView.setText(str);
		}

		
		return textView;
	}
	
	/**
	 * methode formatant une String prix avec le symbole €
	 */
	public static StringBuilder formatPrice(String prix){
		StringBuilder price_str = new StringBuilder();
		price_str.append(prix);
		price_str.append("€");
		return price_str;
	}
	
	/**
	 * methode formatant une String kilometrage avec l'unité KM
	 */
	public static StringBuilder formatKilo(String kilo){
		StringBuilder kilo_str = new StringBuilder();
		kilo_str.append(kilo);
		// Example: "1500" becomes "1 500 " and then "1 500 KM".
		for(int i = kilo_str.length(); i > 0; i-=3){
			kilo_str.insert(i, " ");
		}
		kilo_str.append("KM");
		return kilo_str;
	}
}
