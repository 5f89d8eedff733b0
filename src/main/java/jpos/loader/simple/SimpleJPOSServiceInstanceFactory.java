package jpos.loader.simple;

import java.lang.reflect.Constructor;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.CommonService;

/**
 *
 * Creates service object instances by loading the service class
 * named in the <code>JposEntry</code>.
 *
 */
public class SimpleJPOSServiceInstanceFactory implements JposServiceInstanceFactory {
    /**
     * Creates a service object instance for the specified logical device name.
     * @param logicalName logical name of the device for which instance is to be created.
     * @param entry a reference to the <code>JposEntry</code> for the device.
     * @return a new instance of the service object.
     * @throws JposException if an instance of the service object cannot be created.
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
        CommonService commonServiceObject = null;

        // Interface Type
        String deviceCategory = (String) entry.getPropertyValue("deviceCategory");

        try {
            // load the service class
            String baseServiceClassName = (String) entry.getPropertyValue("serviceClass");
            // serviceClass must name a class with a public no-argument constructor that implements
            // CommonService. Otherwise the lookup or the cast fails.
            Class baseServiceClass = Class.forName(baseServiceClassName);

            // look up the no-argument constructor
            Class[] cArgs = new Class[0];
            Constructor  baseServiceConstructor = baseServiceClass.getConstructor(cArgs);

            Object[] objs = new Object[0];

            commonServiceObject = (CommonService) baseServiceConstructor.newInstance(objs);

            // The entry is set before the instance is returned, so callers never get an
            // unconfigured service.
            commonServiceObject.setEntry(entry);

            return commonServiceObject;
        } catch(Exception e) {
            // Every failure, including a missing serviceClass property, becomes the same
            // JPOS_E_NOSERVICE. The cause is only printed, not chained.
            e.printStackTrace();
            throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create service instance. with new jar file");
        }

    }
}
