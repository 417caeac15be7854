package com.drarovan.android.utilities;

/**
 * isSubsequence tells whether b appears in a as one contiguous run. It returns false for null
 * input or when b is longer than a.
 */
public class SubsequenceMatcher {

    public static boolean isSubsequence(String a, String b) {

        boolean ans = false;
        if (a==null || b ==null){
            return ans;
        }
        if (b.length() > a.length()){
            return ans;
        }

        int bi = 0;
        int aj = 0;
        while ( true ){  //loop till b is finished
            if (b.charAt(bi) == a.charAt(aj)) {
                bi++;
                aj++;
            }else{

                //if a doesn't match in the beginning simple skip it
                if (bi > 0){
                    // On a mismatch partway through, the scan goes back to one past where the
                    // partial match began. For a = "abcabd" and b = "abd", "ab" matches, then 'c'
                    // fails. The scan restarts at index 1 and finally matches "abd" at index 3, so
                    // the result is true.
                    aj -= bi;
                    bi = 0;
                }
                aj++;
            }

            if (aj >= a.length()){
                break;
            }

            if (bi >= b.length()){
                break;
            }
        }

        // The loop can stop because a ran out, so only a full count of b's characters means a
        // match.
        if (bi == b.length()){
            ans = true;
        }


        return ans;
    }
}
