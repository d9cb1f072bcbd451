/**
 * The IdentityBase is used for reference-based equality
 * checks: equals tests reference equality (==) to
 * see if two objects are the same instance.
 */
public abstract class IdentityBase {

    // Reference to the GameObject this
    // IdentityBase applies to.
    public GameObject owner;

    /**
     * True only for the same instance. This agrees with Object's identity hashCode, and final
     * prevents overriding.
     */
    public final boolean equals(Object obj) {
    	//works to say these are the same instance,
    	//but not to see if it is equivalent
    	if (this == obj) {
    		return true;
    	}
    	return false;
    }
}
