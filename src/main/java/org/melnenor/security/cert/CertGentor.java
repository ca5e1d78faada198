/*
 * Builds a keytool -genkey command from distinguished-name parts and keystore settings, then runs
 * it as a child process to create a key pair and self-signed certificate in a keystore file. The
 * five setters store optional settings. genCmdArray uses valueOrDefault to replace each null or
 * blank setting with the matching constant, and uses escapeDn to backslash-escape each name part
 * before it goes into the dname string. genDigitalCer runs that array and waits for keytool to
 * exit. genCmd assembles the same options as one space-separated string, without escaping.
 */
package org.melnenor.security.cert;

import java.io.IOException;

public class CertGentor
{
  /**
   * 默认密码存储文件
   */
  public static final String DEFAULT_STORE="aioa.keystore";
  /**
   * 密码存储文件密码
   */
  public static final String DEFAULT_STORE_PWD="123456";
  /**
   * 存为keystore的密码，也就是后面为该数字证书签名时的密码
   */
  public static final String DEFAULT_KEY_PWD="123456";
  /**
   * 密钥算法
   */
  public static final String DEFAULT_KEYALG="rsa";
  /**
   * 别名
   */
  public static final String DEFAULT_ALIAS="aioa";  

  /**
   * 存储密码库文件名
   */
  private String storeName=null;
  /**
   * 密钥存储文件密码
   */
  private String storePwd=null;
  /**
   * 证书密码
   */
  private String keyPwd=null;
  /**
   * 密钥算法
   */
  private String keyAlg=null;
  /**
   * 存储密钥别名
   */
  private String alias=null;  
  
  /**
   * Declared with a void return type, so this is an ordinary method with an empty body, not a
   * constructor; instances come from the implicit no-argument constructor.
   */
  public void CertGentor()
  {
    
  }
  
  /**
   * Returns only after the keytool process exits, and throws an IOException when it failed. The
   * process output is not read here.
   */
  public void genDigitalCer(String cn,String ou,String O,String L,String S,String C) throws IOException,InterruptedException
  {
    // The command is passed as an array, so each element reaches keytool as exactly one argument
    // with no shell in between; the dname keeps its spaces and commas without any quoting.
    String[] cmdArray = genCmdArray(cn,ou,O,L,S,C);
    Process pro=Runtime.getRuntime().exec(cmdArray); 
    // waitFor blocks until keytool ends, so exitValue can be read afterwards without throwing; any
    // nonzero code is reported in the message.
    if (pro.waitFor() != 0)
      throw new IOException("keytool -genkey exited with " + pro.exitValue());
  }
  /**
   * 产生证书申请命令参数
   */
  private String[] genCmdArray(String cn,String ou,String O,String L,String S,String C)
  {
    // Each part goes through escapeDn so a comma or equals sign inside a value stays data: an O
    // value of A,B becomes O=A\,B rather than starting a new attribute. A null part makes escapeDn
    // return null, which string concatenation renders as the text null.
    String dname = "CN=" + escapeDn(cn)
   + ", OU=" + escapeDn(ou)
   + ", O=" + escapeDn(O)
   + ", L=" + escapeDn(L)
   + ",S=" + escapeDn(S)
   + ", C=" + escapeDn(C);
    // Settings left null or blank fall back to the class defaults here; for example, setAlias("
    // ") still produces -alias followed by DEFAULT_ALIAS.
    return new String[] {
      "keytool", "-genkey",
      "-dname", dname,
      "-keystore", valueOrDefault(storeName, DEFAULT_STORE),
      "-storepass", valueOrDefault(storePwd, DEFAULT_STORE_PWD),
      "-keypass", valueOrDefault(keyPwd, DEFAULT_KEY_PWD),
      "-keyalg", valueOrDefault(keyAlg, DEFAULT_KEYALG),
      "-alias", valueOrDefault(alias, DEFAULT_ALIAS)
    };
  }

  private static String valueOrDefault(String value, String def)
  {
    // Blank means empty after trim, so a value of only spaces counts as unset; a non-blank value
    // is returned untrimmed, surrounding spaces included.
    return (null==value || "".equals(value.trim())) ? def : value;
  }

  public static String escapeDn(String value)
  {
    if(value==null)
    {
      return null;
    }
    // Prefixes each DN special character with a backslash and copies every other character
    // unchanged; for example, a+b=c becomes a\+b\=c and a backslash becomes two.
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<value.length();i++)
    {
      char ch = value.charAt(i);
      if(ch=='\\' || ch==',' || ch=='+' || ch=='"' || ch=='<' || ch=='>' || ch==';' || ch=='=')
      {
        sb.append('\\');
      }
      sb.append(ch);
    }
    return sb.toString();
  }
  /**
   * 产生证书申请命令（参考）
   * @param cn
   * @param ou
   * @param O
   * @param L
   * @param S
   * @param C
   * @return
   */
  private String genCmd(String cn,String ou,String O,String L,String S,String C)
  {
    //通过keytool工具生成数字证书：
    //keytool -genkey -dname "CN=cn, OU=ou, O=O, L=L,S=S, C=C" -keystore aioa.keystore -storepass 123456 -keypass 123456 -keyalg rsa -alias aioa
    StringBuffer result = new StringBuffer();
    result.append("keytool ");
    result.append("-genkey ");
    // Values are inserted raw, with no escaping. The dname is wrapped in double quotes so it stays
    // one token if a shell splits this string.
    result.append("-dname \"CN=" + cn
   + ", OU=" + ou
   + ", O=" + O
   + ", L=" + L
   + ",S=" + S
   + ", C=" + C + "\" ");
    
    // This and the four blocks after it apply the same null-or-blank fallback that valueOrDefault
    // applies in genCmdArray.
    if(null==storeName || "".equals(storeName.trim()))
    {
      result.append("-keystore "+DEFAULT_STORE+" ");
    }
    else
    {
      result.append("-keystore " + storeName + " ");
    }
    
    if(null==storePwd|| "".equals(storePwd.trim()))
    {
      result.append("-storepass "+DEFAULT_STORE_PWD+" ");
    }
    else
    {
      result.append("-storepass " + storePwd + " ");
    } 

    if(null==keyPwd|| "".equals(keyPwd.trim()))
    {
      result.append("-keypass "+DEFAULT_KEY_PWD+" ");
    }
    else
    {
      result.append("-keypass " + keyPwd + " ");
    } 
    
    if(null==keyAlg|| "".equals(keyAlg.trim()))
    {
      result.append("-keyalg "+DEFAULT_KEYALG+" ");
    }
    else
    {
      result.append("-keyalg " + keyAlg + " ");
    } 

    if(null==alias|| "".equals(alias.trim()))
    {
      result.append("-alias "+DEFAULT_ALIAS+" ");
    }
    else
    {
      result.append("-alias " + alias + " ");
    } 
    return result.toString();
  }
  /**
   * 别名
   * @return
   */
  public String getAlias()
  {
    // Only null falls back to the default here. A blank alias is returned as is, even though both
    // command builders would use DEFAULT_ALIAS for it; the other getters follow the same rule.
    return null==alias?DEFAULT_ALIAS:alias;
  }
  /**
   * 别名
   */
  public void setAlias(String alias)
  {
    this.alias=alias;
  }  
  /**
   * 密钥算法
   * @return
   */
  public String getKeyAlg()
  {
    return null==keyAlg?DEFAULT_KEYALG:keyAlg;
  }
  /**
   * 密钥算法
   */
  public void setKeyAlg(String keyAlg)
  {
    this.keyAlg=keyAlg;
  }    
  /**
   * 证书密码
   * @return
   */
  public String getKeyPwd()
  {
    return null==keyPwd?DEFAULT_KEY_PWD:keyPwd;
  }  
  /**
   * 证书密码
   */
  public void setKeyPwd(String keyPwd)
  {
    this.keyPwd=keyPwd;
  }
  /**
   * 存储密码文件名
   * @return
   */
  public String getStoreName()
  {
    return storeName==null?DEFAULT_STORE:storeName;
  }
  /**
   * 存储密码文件名
   */
  public void setStoreName(String storeName)
  {
    this.storeName=storeName;
  }  
  /**
   * 存储密码库文件密码
   * @return
   */
  public String getStorePwd()
  {
    return storePwd==null?DEFAULT_STORE_PWD:storePwd;
  }    
  /**
   * 存储密码库文件密码
   */
  public void setStorePwd(String storePwd)
  {
    this.storePwd=storePwd;
  }    
}
