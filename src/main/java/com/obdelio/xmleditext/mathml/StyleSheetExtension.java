package com.obdelio.xmleditext.mathml;

import com.obdelio.xml.name.Namespace;
import com.obdelio.xmledit.styledview.CustomViewManager;
import com.obdelio.xmledit.styledview.StyledViewFactory;

/**
 * Registers the MathML custom views and intrinsic styles with a styled
 * view factory.
 */
public class StyleSheetExtension
{
   /**
    * fileNames is not used.
    */
   public StyleSheetExtension(String[] fileNames,
			      StyledViewFactory viewFactory)
   {
      // Views for elements in the MathML namespace are handled by MathElementObserver; built-in
      // styles come from StyleSpecsImpl.
      viewFactory.getCustomViewManager().add(new MathElementObserver(viewFactory),
					     new CustomViewManager.NamePattern(Namespace.MATHML, null));

      viewFactory.addIntrinsicStyleSpecs(new StyleSpecsImpl(viewFactory));
   }
}
