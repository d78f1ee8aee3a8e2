package com.cyrelor.hub.composite.meta;

import com.cyrelor.api.util.RowListHelper;
import com.cyrelor.hub.composite.CompositeException;
import com.cyrelor.hub.composite.CvwMeta;
import com.cyrelor.hub.metadata.MetadataCache;

import java.util.ArrayList;
import java.util.List;

import madison.mpi.CvwHead;
import madison.mpi.CvwXseg;
import madison.mpi.DicRow;
import madison.mpi.DicRowList;
import madison.mpi.RowIterator;
import madison.mpi.SegAttr;
import madison.util.ClassTest;

/**
 * Adds the metadata of the single CVW chosen by name in init to what Metadata loads.
 */
public class MetadataMetaStore
	extends Metadata
	implements IMetaStore
{
	public static final String copyright = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor 2013, 2014\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    CvwMeta _cvwMeta = null;
    String _cvwName = null;
    
    private void reset()
    {
        _cvwMeta = null;
        _cvwName = null;
    }
    
    /**
     * Initialize this object. WARNING! It is not an error to call this method
     * and provide an invalid cvwName. However, a subsequent call to getCvwMeta
     * for that cvwName will result in a return value of null.
     * 
     * @param cache
     *            the metadata cache.
     * @param memtypeno
     *            the memtype of interest.
     * @param enttypeno
     *            optional. Used to filter for SrcXent. (Note that SrcXent
     *            applies to the highest level structure, which may be an entity
     *            or an association.) Use zero when not known or not necessary.
     * @param cvwName
     *            the CVW of interest.
     */
    public void init(MetadataCache cache, int memtypeno, int enttypeno, String cvwName)
    {
        // Load the SrcXent and SegAttr metadata.
        super.init(cache, memtypeno, enttypeno);
        
        // This runs after super.init, which clears only the parent's state. It clears the CVW
        // fields so an earlier CVW never survives a later init with another name.
        reset();

        List<String> segCodes = new ArrayList<String>();
        segCodes.add("CvwHead");
        segCodes.add("CvwXseg");
        segCodes.add("SegAttr");
        List<DicRow> dicRows = cache.getDicRows(segCodes);
        DicRowList dicRL = RowListHelper.convertListToDicRowList(dicRows);
        
        // This collects every CvwHead, SegAttr and CvwXseg row, not filtered by CVW name or
        // memtype, as the input to CvwMeta.init.
        List<DicRow> cvwRows = new ArrayList<DicRow>();
        RowIterator rowIt = dicRL.rows();
        while (rowIt.hasMoreRows()) {
            DicRow row = (DicRow) rowIt.nextRow();
            if (row instanceof CvwHead || row instanceof SegAttr || row instanceof CvwXseg)
                cvwRows.add(row);
        }
        
        // CvwHead
        rowIt = dicRL.rows(new ClassTest(new CvwHead()));
        while (rowIt.hasMoreRows()) {
            CvwHead cvwHead = (CvwHead) rowIt.nextRow();
            // The name match is exact and case-sensitive. With no match both fields stay null.
            // With several matches, each one rebuilds CvwMeta and the last one read wins.
            if (!cvwHead.getCvwName().equals(cvwName))
                continue; // not interested.
            CvwMeta cvwMeta = new CvwMeta();
            try {
                cvwMeta.init(cvwName, cvwRows);
            } catch (CompositeException ex) {
                // CompositeException is checked and this init declares none, so it is rethrown
                // unchecked.
                throw new RuntimeException(ex);
            }
            _cvwMeta = cvwMeta;
            _cvwName = cvwName;
        }
    }
    
    /**
     * Return the CVW metadata for the specified CVW name. WARNING! You
     * <b>must</b> call init to load the metadata for a particular CVW before
     * calling this method, else you will always get null.
     * 
     * @param cvwName
     *            The CVW name.
     * @return The CvwMeta for the indicated CVW, else null if not found.
     * @throws CompositeException
     *             Upon any system error.
     */
    @Override
    public CvwMeta getCvwMeta(String cvwName) throws CompositeException
    {
        // cvwName must not be null. Only the name given to the last init is answered; any other
        // name yields null.
        if (cvwName.equals(_cvwName))
            return _cvwMeta;
        else
            return null;
    }

    /**
     * Return the CVW name of interest. Returns null if not found in metadata.
     * 
     * @return the CVW name, or null.
     */
    public String getCvwName()
    {
        return _cvwName;
    }
}
