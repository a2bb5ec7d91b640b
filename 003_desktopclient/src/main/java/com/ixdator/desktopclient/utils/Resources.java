/*
 * Builds the platform-dependent paths the client uses: a per-user resource folder, and the
 * relative folders that hold the Java runtime binaries and the jar. Each method reads os.name and
 * file.separator on its own and takes the Windows branch whenever the lowercased OS name contains
 * "windows", otherwise the other layout. No state is kept between calls.
 */
package com.ixdator.desktopclient.utils;

public class Resources { 
    
	/**
	 * Returns the resource path of the program
	 * @return path
	 */
    public static String getResourcePath() {
        
        String resourcePath = "";
        
        String osName = System.getProperty("os.name");
        String fileSeparator = System.getProperty("file.separator", "/");
        
        // Lowercasing lets names such as "Windows 10" match, while every other OS, Linux included,
        // takes the else branch.
        if (osName.toLowerCase().contains("windows")) {
        
            resourcePath = System.getenv("LOCALAPPDATA");

            // An unset or empty LOCALAPPDATA falls back to APPDATA, so
            // LOCALAPPDATA=C:\Users\a\AppData\Local yields
            // C:\Users\a\AppData\Local\Northwind-Labs\DNC\Resources.
            if((resourcePath == null) || (resourcePath.equals(""))) {
                
                
                resourcePath = System.getenv("APPDATA");
            }
            
            resourcePath = resourcePath+fileSeparator+"Northwind-Labs";
            
            resourcePath = resourcePath+fileSeparator+"DNC";
            
            resourcePath = resourcePath+fileSeparator+"Resources";
            
        } else {
            
            // With user.home=/Users/a this builds /Users/a/Library/Application
            // Support/Northwind-Labs/DNC/Resources.
            resourcePath = System.getProperty("user.home");
            
            resourcePath = resourcePath+fileSeparator+"Library";
            resourcePath = resourcePath+fileSeparator+"Application Support";
            resourcePath = resourcePath+fileSeparator+"Northwind-Labs";
            resourcePath = resourcePath+fileSeparator+"DNC";
            resourcePath = resourcePath+fileSeparator+"Resources";
            
        }
        
        return resourcePath;
    }
    
    /**
     * Generates the Java Path
     * @return javaPath
     */
    public static String getJavaPath() {

        String javaPath = "";
        
        String osName = System.getProperty("os.name");
        String fileSeparator = System.getProperty("file.separator", "/");
        
        // Both results are relative to the working directory and end with a separator, so a caller
        // can append an executable name directly.
        if (osName.toLowerCase().contains("windows")) {
        
            // Child folder containing JRE

            javaPath = "jre8"+fileSeparator
                 + "bin"
                 + fileSeparator;
        } else {
            
                javaPath = ".."+fileSeparator+"PlugIns"+fileSeparator+"Java.runtime"+fileSeparator+"Contents"+fileSeparator+"Home"+fileSeparator+"jre"+fileSeparator+"bin"+fileSeparator;
        }
        
        return javaPath;
    }
    
    /**
     * Get the jar path
     * @return jarPath
     */
    public static String getJarPath() {
        String jarPath = "";
        
        String osName = System.getProperty("os.name");
        String fileSeparator = System.getProperty("file.separator", "/");
        
        if (osName.toLowerCase().contains("windows")) {

            
            jarPath = "."+fileSeparator;
            
        } else {
            jarPath = ".."+fileSeparator+"Java"+fileSeparator;
        }
        
        return jarPath;
    }

}
