package com.cyrelor.hub.composite;

import com.cyrelor.hub.composite.function.CustomView;
import com.cyrelor.hub.composite.function.IMemAttrRowView;
import com.cyrelor.hub.composite.function.MostCurrentAttributeView;
import com.cyrelor.hub.composite.function.SourcePriorityView;
import com.cyrelor.hub.composite.function.UniqueView;
import com.cyrelor.hub.composite.meta.IMetadata;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import madison.mpi.CvwHead;
import madison.mpi.CvwXseg;
import madison.mpi.DicRow;
import madison.mpi.SegAttr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *         Metadata to execute Composite Views for one memtype. Reads Composite View attributes from Digest and creates the
 *         appropriate filtering and processing objects
 * 
 */
public class CvwMeta {

  public static final String copyright = "Licensed Materials -- Property of Example Corp\n"
  + "(c) Copyright Example Corp. 2013, 2014\n"
  + "US Government Users Restricted Rights - Use, duplication or disclosure "
  + "restricted by GSA ADP Schedule Contract with Example Corp.";

  private static Log _log = LogFactory.getLog(CvwMeta.class);

  /**
   * Built-in function codes; any other non-empty code becomes a CustomView.
   */
  public enum CvwFunction {
    MCA, UNIQUE, SOURCEPRIOR
  }
  
  /**
   * Parsed from the CVW_HEAD kind code, "E" or "M".
   */
  public enum CvwKind {
    ENTITY, MEMBER
  }
  
  //Map "MCA", "UNIQUE", "SOURCEPRIOR" to CvwFunction enum
  private static Map<String, CvwFunction> _cvwfunccode2cvwfunction = new HashMap<String, CvwFunction>();
  static {
    _cvwfunccode2cvwfunction.put("MCA", CvwFunction.MCA);
    _cvwfunccode2cvwfunction.put("UNIQUE", CvwFunction.UNIQUE);  
    _cvwfunccode2cvwfunction.put("SOURCEPRIOR", CvwFunction.SOURCEPRIOR); 
  }

  // Mapping the CvwKind to an enum object
  static Map<String, CvwKind> _cvwkind2cvwkind = new HashMap<String, CvwKind>();
  static {
    _cvwkind2cvwkind.put("E", CvwKind.ENTITY);
    _cvwkind2cvwkind.put("M", CvwKind.MEMBER);
  }
  Map<String, CvwKind> _cvwName2cvwKind;
  
  int _memtypeno = 0;
  String _cvwname;
  String _defaultCvwFuncCode = null;
  String _defaultCvwFuncArgs = null;
  Set<String> _recstats;
  int _mcaLevel;
  int _audLevel;

  Map<Integer, String> _attrrecno2attrcode = new HashMap<Integer, String>();
  Map<String, Integer> _attrcode2attrrecno = new HashMap<String, Integer>();
  Map<String, String> _attrcode2args = new HashMap<String, String>();
  Map<String, Set<Integer>> _attrcode2srcrecnos = new HashMap<String, Set<Integer>>();
  Map<String, IMemAttrRowView> _attrcode2view = new HashMap<String, IMemAttrRowView>();
  IMemAttrRowView _defaultView = null;

  public CvwMeta() {
    _attrcode2view = new HashMap<String, IMemAttrRowView>();
    _defaultView = null;
    _cvwName2cvwKind = new HashMap<String, CvwKind>();
  }

  /**
   * Parse the Digest rows for this Composite View from the Meta Store
   * @param cvwName
   * @param dicRows
   * @throws CompositeException
   */
  public void init(String cvwName, List<DicRow> dicRows) throws CompositeException {

    // Process the CVW_HEAD row
    CvwHead cvwHead = null;
    // Only the first CVW_HEAD whose name matches is used, and its kind is validated before the
    // loop stops.
    for (DicRow dicRow : dicRows) {

      if (!(dicRow instanceof CvwHead))
        continue;

      CvwHead compareCvwHead = (CvwHead) dicRow;

      if (compareCvwHead.getCvwName().equals(cvwName)) {
        cvwHead = compareCvwHead;

        // Check if the cvwKind is valid
        if (_cvwkind2cvwkind.containsKey(cvwHead.getCvwKind()) == false) {
          throw new CompositeException(new StringBuilder("Unknown CvwKind: ").append(cvwHead.getCvwKind())
              .toString());
        }
        break;
      }
    }
    if (cvwHead == null) {
      throw new CompositeException(new StringBuilder("Composite View '").append(cvwName).append("' not found")
          .toString());
    }
    _cvwName2cvwKind.put(cvwName, _cvwkind2cvwkind.get(cvwHead.getCvwKind()));

    // Composite View specific information
    setMemTypeno(cvwHead.getMemTypeno());
    // Record statuses are comma-separated, e.g. "A,I" gives {"A", "I"}; an empty filter yields a
    // set holding one empty string.
    String[] recStatArray = cvwHead.getRsFilter().split(",");
    Set<String> recStats = new HashSet<String>();
    for (int i = 0; i < recStatArray.length; i++) {
      recStats.add(recStatArray[i]);
    }
    // Must run before the CVW_XSEG loop, because addView falls back to the default function code
    // stored here.
    setDefaultView(cvwHead.getCvwFuncCode(), cvwHead.getCvwFuncArgs());
    setRecStats(recStats);
    setMcaLevel(cvwHead.getMcaLevel());
    setAudLevel(cvwHead.getAudLevel());

    // Build maps between SegAttr row recno and the attrcode
    for (DicRow dicRow : dicRows) {
      if (dicRow instanceof SegAttr) {
        SegAttr segAttr = (SegAttr) dicRow;
        _attrrecno2attrcode.put(segAttr.getAttrRecno(), segAttr.getAttrCode());
        _attrcode2attrrecno.put(segAttr.getAttrCode(), segAttr.getAttrRecno());
      }
    }

    // Process the CVW_XSEG rows for this Composite View
    for (DicRow dicRow : dicRows) {
      if (dicRow instanceof CvwXseg) {
        CvwXseg cvwXseg = (CvwXseg) dicRow;
        // Rows are matched to this view by CVW recno, not by name.
        if (cvwXseg.getCvwRecno() == cvwHead.getCvwRecno()) {
          addView(_attrrecno2attrcode.get(cvwXseg.getAttrRecno()), cvwXseg.getCvwFuncCode(), cvwXseg.getCvwFuncArgs(),
              cvwXseg.getSrcRecno());
        }
      }
    }
  }

  /**
   * Returns the appropriate view to handle the cvwFuncCode
   * @param cvwFuncCode
   * @return IMemAttrRowView
   * @throws CompositeException
   */
  public static IMemAttrRowView getMemAttrRowView(String cvwFuncCode) throws CompositeException {
    // No code means no view; lookups then fall back to the default view, which may itself be null.
    if (cvwFuncCode == null || cvwFuncCode.length() == 0) {
      return null;
    }

    IMemAttrRowView ret = null;
    CvwFunction cvwFunction = _cvwfunccode2cvwfunction.get(cvwFuncCode);
    if (cvwFunction != null) {
      switch(cvwFunction) {
        case MCA: 
          ret = new MostCurrentAttributeView();
          break;
        case UNIQUE:
          ret = new UniqueView();
          break;
        case SOURCEPRIOR:
          ret = new SourcePriorityView();
          break;
      }
    }
    else {
      // Unknown codes are not rejected; they are treated as custom functions.
      ret = new CustomView(cvwFuncCode);
    }
    return ret;
  }

  /**
   * @return the memtypeno
   */
  protected int getMemTypeno() {
    return _memtypeno;
  }

  /**
   * @param memtypeno the memtypeno to set
   */
  protected void setMemTypeno(int memtypeno) {
    _memtypeno = memtypeno;
  }

  /**
   * @return the _defaultView
   */
  protected IMemAttrRowView getDefaultView() {
    return _defaultView;
  }

  /**
   * Sets the default view for this composite view
   * @param cvwFuncCode
   * @param cvwFuncArgs
   * @throws CompositeException
   */
  protected void setDefaultView(String cvwFuncCode, String cvwFuncArgs) throws CompositeException {
    _defaultCvwFuncCode = cvwFuncCode;
    _defaultCvwFuncArgs = cvwFuncArgs;
    _defaultView = getMemAttrRowView(cvwFuncCode);
  }

  /**
   * Sets the record status filter for this composite view
   * @param recstats
   */
  public void setRecStats(Set<String> recstats) {
    this._recstats = recstats;
  }

  /**
   * Gets the record status filter for this composite view
   * @return _recstats
   */
  public Set<String> getRecStats() {
    return _recstats;
  }

  /**
   * Sets the MCA level for this composite view
   * @param mcaLevel
   */
  public void setMcaLevel(int mcaLevel) {
    _mcaLevel = mcaLevel;
  }

  /**
   * Gets the MCA level for this composite view
   * @return _mcaLevel
   */
  public int getMcaLevel() {
    return _mcaLevel;
  }

  /**
   * Sets the audit level for this composite view
   * @param audLevel
   */
  public void setAudLevel(int audLevel) {
    this._audLevel = audLevel;
  }

  /**
   * Gets the audit level for this composite view
   * @return the _audLevel
   */
  public int getAudLevel() {
    return _audLevel;
  }

  /**
   * Add a new attribute view to this composite view
   * @param attrcode
   * @param cvwfunccode
   * @param cvwfuncargs
   * @param srcrecno (0 == all sources)
   * @throws CompositeException
   */
  protected void addView(String attrcode, String cvwfunccode, String cvwfuncargs, int srcrecno)
      throws CompositeException {

    // An XSEG row without its own function inherits the CVW_HEAD default.
    if (cvwfunccode == null || cvwfunccode.length() == 0) {
      cvwfunccode = _defaultCvwFuncCode;
    }

    // The first row for an attrcode fixes its view. Later rows only add source recnos and replace
    // the args.
    IMemAttrRowView view = _attrcode2view.get(attrcode);
    if (view == null) {
      view = getMemAttrRowView(cvwfunccode);
      if (view != null) {
        _attrcode2view.put(attrcode, view);
      }
    }
    // The last row wins for args, even when it names a different function code.
    _attrcode2args.put(attrcode, cvwfuncargs);
    Set<Integer> srcrecnos = _attrcode2srcrecnos.get(attrcode);
    if (srcrecnos == null) {
      srcrecnos = new HashSet<Integer>();
      _attrcode2srcrecnos.put(attrcode, srcrecnos);
    }
    // Source recno 0 stands for all sources; see initAttributeDataViews.
    srcrecnos.add(srcrecno);
  }

  /**
   * Initialize/Prepare all attribute data views. Uses default view and no custom views
   * @param meta
   * @throws CompositeException
   */
  public void initAttributeDataViews(IMetadata meta) throws CompositeException {
    initAttributeDataViews(meta, null, null, null);
  }

  /**
   * Initialize/Prepare all attribute data views.
   * @param meta
   * @param attrcode2view
   * @param defaultView
   * @param function2view
   * @throws CompositeException
   */
  public void initAttributeDataViews(IMetadata meta, Map<String, IMemAttrRowView> attrcode2view,
      IMemAttrRowView defaultView, Map<String, IMemAttrRowView> function2view) throws CompositeException {
    // A caller-supplied default replaces the parsed one, but it still receives the CVW_HEAD
    // default args.
    if (defaultView != null) {
      this._defaultView = defaultView;
    }

    if (_defaultView != null) {
      applyCustomView(_defaultView, function2view);
      // Auditing is on only when the audit level is exactly 1.
      _defaultView.init(meta, null, _defaultCvwFuncArgs, null, _audLevel == 1);
    }

    if (attrcode2view != null) {
      // Caller views replace parsed views for the same attrcode but keep the parsed args and
      // source recnos. Attrcodes found only in the caller map get null for both.
      _attrcode2view.putAll(attrcode2view);
    }

    for (String attrcode : _attrcode2view.keySet()) {
      if (attrcode == null) {
        // The view is named from _cvwName2cvwKind, which holds only the name given to init.
        String message = new StringBuilder("attrcode is null. non-attribute segment defined for view ").append(
            _cvwName2cvwKind.keySet()).toString();
        _log.error(message);
        continue;
      }
      IMemAttrRowView view = _attrcode2view.get(attrcode);
      if (view != null) {
        String args = _attrcode2args.get(attrcode);
        Set<Integer> srcrecnos = _attrcode2srcrecnos.get(attrcode);
        // If the view applies to all source records, then pass null to describe "all"
        if (srcrecnos != null && srcrecnos.size() == 1 && srcrecnos.contains(0)) {
          srcrecnos = null;
        }

        // The function map is set before init, in the same order used for the default view.
        applyCustomView(view, function2view);

        // Initialize the view with its args, source records and audit flag
        view.init(meta, attrcode, args, srcrecnos, _audLevel == 1);
      }
    }
  }

  /**
   * If memAttrRowView is a CustomView set the function 2 view mapping
   * @param memAttrRowView
   * @param function2view
   */
  protected void applyCustomView(IMemAttrRowView memAttrRowView, Map<String, IMemAttrRowView> function2view) {
    if (memAttrRowView instanceof CustomView) {
      ((CustomView) memAttrRowView).setView(function2view);
    }
  }

  /**
   * A name never passed to init, or one of kind "M", yields "M".
   */
  public String getCvwKind(String cvwName) {
    
    // And now map this cvwKind back to a string "E" (entity) or "M" (member)
    // Default to "M"
    String cvwKind = "M";
    if (_cvwName2cvwKind.get(cvwName) == CvwKind.ENTITY) {
      cvwKind = "E";
    }
    return cvwKind;
  }
  
  /**
   * An unknown attrrecno gives a null attrcode. HashMap permits a null key, so this returns any
   * view addView stored under null, otherwise the default.
   */
  public IMemAttrRowView getView(int attrrecno) {
    String attrCode = getAttrCode(attrrecno);
    return getView(attrCode);
  }

  protected IMemAttrRowView getView(String attrcode) {
    IMemAttrRowView ret = _attrcode2view.get(attrcode);
    // Attributes without their own view use the default view, which may be null.
    return ret == null ? getDefaultView() : ret;
  }

  /**
   * Converts an attribute recno to an attrcode
   * @param attrrecno
   * @return attrcode
   */
  public String getAttrCode(int attrrecno) {
    return _attrrecno2attrcode.get(attrrecno);
  }

  @Override
  public String toString() {
    IMemAttrRowView defaultView = getDefaultView();
    StringBuffer sb = new StringBuffer();
    sb.append("CvwMeta: memtypeno=").append(_memtypeno);
    sb.append("\n\tdefaultFuncCode=").append(_defaultCvwFuncCode);
    sb.append("\n\tdefaultFuncArgs=").append(_defaultCvwFuncArgs);
    sb.append("\n\tdefaultViewClass=").append(defaultView == null ? "null" : defaultView.getClass().getName());

    // Lists only attributes that have their own view entry, each with its recno, args and source
    // recnos.
    for (String attrcode : _attrcode2view.keySet()) {
      IMemAttrRowView view = getView(attrcode);
      String args = _attrcode2args.get(attrcode);
      Set<Integer> srcrecnos = _attrcode2srcrecnos.get(attrcode);
      sb.append("\n\tattrcode=").append(attrcode).append(", attrrecno=").append(_attrcode2attrrecno.get(attrcode));
      sb.append(", viewClass=").append(view == null ? "null" : view.getClass().getName());
      sb.append(", args='").append(args).append("', srcrecnos=").append(srcrecnos);
      sb.append("\n");
    }

    return sb.toString();
  }
}
