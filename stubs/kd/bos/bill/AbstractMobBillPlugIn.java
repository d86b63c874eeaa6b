// Stand-in of the host platform: base class of mobile bill plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** A plug-in of a mobile bill form. */
public abstract class AbstractMobBillPlugIn extends AbstractFormPlugin {
}
