package com.cyrelor.dictionary.bean;

import com.cyrelor.dictionary.validation.DicBeanValidationErrors;

import madison.mpi.IxnHead;
import madison.mpi.SegDefBean;

/**
 * Base class for dictionary beans.
 */
public abstract class DicBean
{
    public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    // DEFINITION

    /**
     * Is the DicBean new?
     * @return true if recno <= 0
     */
    public boolean isNew()
    {
        // A recno of zero or less means the bean has not been saved.
        if ( getRecno() <= 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Set the new RecNo.
     * @param newRecno The new RecNo.
     */
    public void setNewRecno( final int newRecno )
    {
        // While the bean is new, newRecno is the key used by keyHashCode.
        this.newRecno = newRecno;
    }

    /**
     * Get the new RecNo.
     * @return The new RecNo generated for a bean that hasn't been saved yet.
     */
    public int getNewRecno()
    {
        return newRecno;
    }

    /**
     * Get the RecNo, the primary key for the bean.
     * @return The RecNo.
     */
    public abstract int getRecno();

    /**
     * Set the RecNo, the primary key for the bean.
     * @param recno The RecNo to set.
     */
    public abstract void setRecno( final int recno );

    // VALIDATION

    /**
     * Validate all the fields.
     * @param errors Any errors found so far.
     * @return All the errors found during validation.
     */
    public abstract DicBeanValidationErrors validate( final DicBeanValidationErrors errors );

    // GENERATE RECNO

    /**
     *  Used to generate unique recnos for new beans
     */
    private static SegDefBean nextRecnoGenerator = new IxnHead();

    /**
     * Method to generate a unique recno for new beans
     */
    protected static int generateNextRecno()
    {
        // Every subclass draws from this one static generator.
        return nextRecnoGenerator.generateNextRecno();
    }

    // PROPERTIES

    protected int newRecno;

    private long caudRecno;
    private long maudRecno;

    /**
     * @return Returns the caud audit info reference
     */
    public long getCaudRecno()
    {
        return caudRecno;
    }

    /**
     * Sets the caud audit info reference
     * @param caudRecno caud audit info reference
     */
    public void setCaudRecno( final long caudRecno )
    {
        this.caudRecno = caudRecno;
    }

    /**
     * @return Returns the maud audit info reference
     */
    public long getMaudRecno()
    {
        return maudRecno;
    }

    /**
     * Sets the maud audit info reference.
     * @param maudRecno maud audit info reference
     */
    public void setMaudRecno( final long maudRecno )
    {
        this.maudRecno = maudRecno;
    }

    // EQUALS/HASHCODE

    /**
     * Compare the values of only the key columns between two beans.
     * @param right The other bean to compare to.
     * @return -1,0 or 1 depending on order.
     */
    protected int keyCompareTo( final DicBean right )
    {
        if ( this == right ) {
            return 0;
        }
        else if ( !this.getClass().isInstance( right ) ) {
            throw new ClassCastException( "expected " + this.getClass().getName() + ", got " + right.getClass().getName() );
        }

        // Ordering here compares key hash codes only, so distinct keys with equal hashes compare
        // as 0.
        int keyHashLeft = this.keyHashCode();
        int keyHashRight = right.keyHashCode();
        if ( keyHashLeft < keyHashRight ) {
            return -1;
        }
        else if ( keyHashLeft > keyHashRight ) {
            return 1;
        }
        return 0;
    }

    /**
     * Is the key the same as the argument's key?
     * @param right
     * @return true if the two keys match
     */
    public boolean keyEquals( final DicBean right )
    {
        if ( this == right ) {
            return true;
        }

        // Requires the exact same class, whereas keyCompareTo also accepts subclasses.
        if ( right == null || this.getClass() != right.getClass() ) {
            return false;
        }

        if ( keyCompareTo( right ) == 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Return a hashcode using the key columns.
     * @return hashcode
     */
    public int keyHashCode()
    {
        // The key switches from newRecno to recno once recno becomes positive. A bean's key hash
        // therefore changes when it gets a saved recno.
        return this.isNew() ? this.getNewRecno() : this.getRecno();
    }


    // TOSTRING

    @Override
    public String toString()
    {
        return DicBeanHelper.toString( this, 0, false );
    }

    public String toStringFull()
    {
        return DicBeanHelper.toString( this, 0, true );
    }

    protected String toStringInternal()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "[caudRecno "+caudRecno+"]" );
        sb.append( "[maudRecno "+maudRecno+"]" );

        if ( isNew() ) {
            sb.append( "[new]" );
        }

        return sb.toString();
    }

}
