/*
 * FA(3) invoice root with the parts a plain VAT invoice needs: header, seller (Podmiot1), buyer
 * (Podmiot2) and the Fa section with totals, annotations and line items. Java field names follow
 * the XML element names, so the JSON a client sends uses the same names as the XML.
 */
package pl.com.galnolix.pcksef.shared.client.fa.schema;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With FIELD access set on the package, JAXB reads these private fields directly, so no setters
 * are needed; the getters are there for Java callers that inspect an invoice.
 */
@XmlRootElement(name = "Faktura")
@XmlType(propOrder = {"Naglowek", "Podmiot1", "Podmiot2", "Fa"})
public class Faktura {

	// propOrder names Java fields, which here equal the element names; renaming a field without
	// updating propOrder makes JAXB reject the class.
	@XmlElement(name = "Naglowek", required = true)
	private Naglowek Naglowek;
	@XmlElement(name = "Podmiot1", required = true)
	private Podmiot Podmiot1;
	@XmlElement(name = "Podmiot2", required = true)
	private Podmiot Podmiot2;
	@XmlElement(name = "Fa", required = true)
	private Fa Fa;

	public Naglowek getNaglowek() {
		return Naglowek;
	}

	public Podmiot getPodmiot1() {
		return Podmiot1;
	}

	public Fa getFa() {
		return Fa;
	}

	// An empty type name makes this an anonymous type defined inside its element, so no global
	// type name is added to the namespace.
	@XmlType(name = "", propOrder = {"KodFormularza", "WariantFormularza", "DataWytworzeniaFa"})
	public static class Naglowek {
		@XmlElement(name = "KodFormularza", required = true)
		private KodFormularza KodFormularza;
		@XmlElement(name = "WariantFormularza")
		private Integer WariantFormularza;
		// Written as xs:dateTime, with the time and, when it is set, the zone offset.
		@XmlElement(name = "DataWytworzeniaFa", required = true)
		@XmlSchemaType(name = "dateTime")
		private XMLGregorianCalendar DataWytworzeniaFa;

		public KodFormularza getKodFormularza() {
			return KodFormularza;
		}
	}

	@XmlType(name = "")
	public static class KodFormularza {
		/**
		 * The enum becomes the element text, with the two attributes beside it, so the element
		 * holds the text FA.
		 */
		@XmlValue
		private TKodFormularza value;
		@XmlAttribute(name = "kodSystemowy", required = true)
		private String kodSystemowy;
		@XmlAttribute(name = "wersjaSchemy", required = true)
		private String wersjaSchemy;

		public TKodFormularza getValue() {
			return value;
		}

		public String getKodSystemowy() {
			return kodSystemowy;
		}

		public String getWersjaSchemy() {
			return wersjaSchemy;
		}
	}

	@XmlEnum
	@XmlType(name = "TKodFormularza")
	public enum TKodFormularza {
		FA;

		public String value() {
			return name();
		}
	}

	/** Seller or buyer; JST and GV are the buyer's FA(3) flags (1 yes, 2 no). */
	@XmlType(name = "", propOrder = {"DaneIdentyfikacyjne", "Adres", "JST", "GV"})
	public static class Podmiot {
		@XmlElement(name = "DaneIdentyfikacyjne", required = true)
		private DaneIdentyfikacyjne DaneIdentyfikacyjne;
		@XmlElement(name = "Adres")
		private Adres Adres;
		// Integer rather than int, so an unset flag is left out of the XML instead of being
		// written as 0.
		@XmlElement(name = "JST")
		private Integer JST;
		@XmlElement(name = "GV")
		private Integer GV;

		public DaneIdentyfikacyjne getDaneIdentyfikacyjne() {
			return DaneIdentyfikacyjne;
		}
	}

	@XmlType(name = "", propOrder = {"NIP", "Nazwa"})
	public static class DaneIdentyfikacyjne {
		// Marked required in the schema; the seller's NIP is read through
		// getDaneIdentyfikacyjne().getNIP().
		@XmlElement(name = "NIP", required = true)
		private String NIP;
		@XmlElement(name = "Nazwa")
		private String Nazwa;

		public String getNIP() {
			return NIP;
		}
	}

	@XmlType(name = "", propOrder = {"KodKraju", "AdresL1"})
	public static class Adres {
		@XmlElement(name = "KodKraju", required = true)
		private String KodKraju;
		@XmlElement(name = "AdresL1", required = true)
		private String AdresL1;
	}

	@XmlType(name = "", propOrder = {"KodWaluty", "P_1", "P_2", "P_13_1", "P_14_1", "P_15", "Adnotacje",
			"RodzajFaktury", "FaWiersz"})
	public static class Fa {
		@XmlElement(name = "KodWaluty", required = true)
		private String KodWaluty;
		// Marshalled as xs:date, so only the year, month and day are written, even when the
		// calendar also carries a time.
		@XmlElement(name = "P_1", required = true)
		@XmlSchemaType(name = "date")
		private XMLGregorianCalendar P_1;
		@XmlElement(name = "P_2", required = true)
		private String P_2;
		// BigDecimal keeps the scale it was given, so 100.50 is written as 100.50, not 100.5, and
		// there is no binary rounding.
		@XmlElement(name = "P_13_1")
		private BigDecimal P_13_1;
		@XmlElement(name = "P_14_1")
		private BigDecimal P_14_1;
		@XmlElement(name = "P_15", required = true)
		private BigDecimal P_15;
		@XmlElement(name = "Adnotacje", required = true)
		private Adnotacje Adnotacje;
		@XmlElement(name = "RodzajFaktury", required = true)
		private String RodzajFaktury;
		// Each entry becomes one repeated FaWiersz element with no wrapper element around them; a
		// null or empty list writes none.
		@XmlElement(name = "FaWiersz")
		private List<FaWiersz> FaWiersz;

		public XMLGregorianCalendar getP_1() {
			return P_1;
		}

		public String getP_2() {
			return P_2;
		}
	}

	/** Required annotations; 1 marks a case as present, 2 as absent. */
	@XmlType(name = "", propOrder = {"P_16", "P_17", "P_18", "P_18A", "Zwolnienie", "NoweSrodkiTransportu", "P_23",
			"PMarzy"})
	public static class Adnotacje {
		// Integer flags follow the 1 or 2 rule, and a null one is omitted from the XML rather than
		// written.
		@XmlElement(name = "P_16")
		private Integer P_16;
		@XmlElement(name = "P_17")
		private Integer P_17;
		@XmlElement(name = "P_18")
		private Integer P_18;
		@XmlElement(name = "P_18A")
		private Integer P_18A;
		@XmlElement(name = "Zwolnienie")
		private Zwolnienie Zwolnienie;
		@XmlElement(name = "NoweSrodkiTransportu")
		private NoweSrodkiTransportu NoweSrodkiTransportu;
		@XmlElement(name = "P_23")
		private Integer P_23;
		@XmlElement(name = "PMarzy")
		private PMarzy PMarzy;
	}

	// Wraps a single flag element, so the XML reads <Zwolnienie><P_19N>1</P_19N></Zwolnienie>.
	@XmlType(name = "")
	public static class Zwolnienie {
		@XmlElement(name = "P_19N")
		private Integer P_19N;
	}

	@XmlType(name = "")
	public static class NoweSrodkiTransportu {
		@XmlElement(name = "P_22N")
		private Integer P_22N;
	}

	@XmlType(name = "")
	public static class PMarzy {
		@XmlElement(name = "P_PMarzyN")
		private Integer P_PMarzyN;
	}

	/** One invoice line: number, name, unit, quantity, net unit price, net value and VAT rate. */
	@XmlType(name = "", propOrder = {"NrWierszaFa", "P_7", "P_8A", "P_8B", "P_9A", "P_11", "P_12"})
	public static class FaWiersz {
		// The one required element of a line; the other elements are optional and are omitted when
		// null.
		@XmlElement(name = "NrWierszaFa", required = true)
		private Integer NrWierszaFa;
		@XmlElement(name = "P_7")
		private String P_7;
		@XmlElement(name = "P_8A")
		private String P_8A;
		// The quantity is kept as BigDecimal, so fractional amounts such as 2.5 are written
		// exactly as given.
		@XmlElement(name = "P_8B")
		private BigDecimal P_8B;
		@XmlElement(name = "P_9A")
		private BigDecimal P_9A;
		@XmlElement(name = "P_11")
		private BigDecimal P_11;
		@XmlElement(name = "P_12")
		private String P_12;
	}
}
