/*
 * Maps an enum choice to a new HashFunction object on each call. Any value other than MURMUR2 or
 * MURMUR3, including null, yields JenkinsLk3Hash.
 */
package com.welmerix.common.hash;

public class HashFunctionFactory {
	
	public static enum HashFunctions {JENKINSLK3, MURMUR2, MURMUR3};

    public static HashFunction getHash(HashFunctions hashFunction) {
    	if (hashFunction == HashFunctions.MURMUR2) {
    		return new MurmurHash2();
    	} else if(hashFunction == HashFunctions.MURMUR3) {
                return new MurmurHash3();
    	} else {
    		return new JenkinsLk3Hash();
    	}
    }
	
}
