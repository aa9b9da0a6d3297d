/*
 * Package-private fields that DokNumberFormatter.format reads directly.
 */
package unnamed;

/**
 * The values DokNumberFormatter puts into a number format.
 */
public class NumberFormatArgs {
    int counter;
    int counterMag;
    /**
     * Must be set when the format holds a {date:...} token, since format calls date.format for
     * each one.
     */
    DateValue date;
    /**
     * A null number prints as "null" in {number}, while a null place prints as empty.
     */
    Integer number;
    String place;
    int seq;

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCounterMag(int counterMag) {
        this.counterMag = counterMag;
    }

    public void setDate(DateValue date) {
        this.date = date;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
