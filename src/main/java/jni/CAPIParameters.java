package jni;

import javax.net.ssl.ManagerFactoryParameters;

/**
 * Parameters of JNIInterface Provider
 *
 */
public class CAPIParameters implements ManagerFactoryParameters {
    private String specifiedDistinguishedName = null;
    /**
     * Contruct parameter
     * @param specifiedDistinguishedName String of the expected DistinguishedName
     */
    public CAPIParameters(String specifiedDistinguishedName){
        this.specifiedDistinguishedName = specifiedDistinguishedName;
    }
    /**
     * Get the distinguishedName filter
     * @return String of the expected DistinguishedName
     */
    public String getSubjectFilter(){
        return specifiedDistinguishedName;
    }

}
