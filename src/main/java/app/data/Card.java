/*
 * Immutable: the constructor sets every field and the getters only hand them back, some of them
 * the same field under two names. Parceling writes the nine fields in constructor order, and
 * CREATOR reads them back in that order.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card as CardDatabase reads it: the target text in its script (TARGET, TARGET2), its
 * romanised forms (ROMAN, ROMAN2), the translation in the interface language, the lexical
 * (gender) info, the card code that names its audio file (CARDID) and its meaning code
 * (MEANINGID, e.g. "M0043"). Cards are equal when their PKs are.
 */
public class Card implements Parcelable {

	private final int id;
	private final String cardId;
	private final String lexicalInfo;
	private final String roman;
	private final String roman2;
	private final String target;
	private final String target2;
	private final String meaningId;
	private final String translation;

	public Card(int id, String cardId, String lexicalInfo, String roman, String roman2,
			String target, String target2, String meaningId, String translation) {
		this.id = id;
		this.cardId = cardId;
		this.lexicalInfo = lexicalInfo;
		this.roman = roman;
		this.roman2 = roman2;
		this.target = target;
		this.target2 = target2;
		this.meaningId = meaningId;
		this.translation = translation;
	}

	/**
	 * The int is boxed on return.
	 */
	public Integer getId() {
		return id;
	}

	/** The meaning code, which CardManager ranks the numbers tag by. */
	public String getCode() {
		return meaningId;
	}

	/** The name of the card's audio file, without ".mp3". */
	public String getAudioKey() {
		return cardId;
	}

	public String getTranslation() {
		return translation;
	}

	/** The plain (translation) line of a card face. */
	public String getPlainText() {
		return translation;
	}

	/** The target text in its own script. */
	public String getPrimaryText() {
		return target;
	}

	/** The target text in roman letters. */
	public String getSecondaryText() {
		return roman;
	}

	/** Sort key "target". */
	public String getTargetText() {
		return target;
	}

	/** Sort key "target2". */
	public String getTargetRoman() {
		return target2;
	}

	/** Sort key "roman". */
	public String getNativeText() {
		return roman;
	}

	/** Sort key "roman2". */
	public String getNativeRoman() {
		return roman2;
	}

	/** May be null. */
	public String getGenderInfo() {
		return lexicalInfo;
	}

	@Override
	public boolean equals(Object other) {
		// Only the id counts, so two Cards with the same id but different texts are equal;
		// hashCode returns the id to match.
		return other instanceof Card && ((Card) other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		// Nothing written here is a file descriptor, so there are no flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the contract with createFromParcel: swapping two writes would swap those
		// fields on the reading side, with no error.
		out.writeInt(id);
		out.writeString(cardId);
		// writeString accepts null, which lexicalInfo may be, and readString gives it back as
		// null.
		out.writeString(lexicalInfo);
		out.writeString(roman);
		out.writeString(roman2);
		out.writeString(target);
		out.writeString(target2);
		out.writeString(meaningId);
		out.writeString(translation);
	}

	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
		@Override
		public Card createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so each read fills the constructor parameter
			// in the order written.
			return new Card(in.readInt(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
