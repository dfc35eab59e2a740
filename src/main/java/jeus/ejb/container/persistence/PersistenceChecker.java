/*
 * Maps each CMR field index cmrfieldIdx[i] to the CMP field indexes it shares, held in the
 * parallel array cmpfieldIdx[i]. It answers lookups in both directions and reports which CMR
 * fields are affected by CMP changes. Lookups return null rather than an empty array when nothing
 * matches.
 */
package jeus.ejb.container.persistence;

import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;

public class PersistenceChecker {
    public int[] cmrfieldIdx; // cmr 필드 인덱스 번호
    public int[][] cmpfieldIdx; // 특정 cmr 필드가 참조하는 cmp 필드 번호

    public PersistenceChecker(int[] cmrfieldIdx, int[][] cmpfieldIdx) {
        this.cmrfieldIdx = cmrfieldIdx;
        this.cmpfieldIdx = cmpfieldIdx;
    }

    /**
     * modifiedInfo is indexed by field indexes from both arrays, so it must cover all of them.
     * Example: with cmrfieldIdx {5}, cmpfieldIdx {{1,2}} and only field 2 modified, the result is
     * {5}. If field 5 is modified as well, JeusRuntimeException 3798 is thrown unless
     * ALLOW_MODIFY_SHARED_CMP_CMR is set. The break keeps each CMR field in the result at most
     * once.
     */
    public int[] getUpdateList(boolean[] modifiedInfo) {
        int[] temp = new int[cmrfieldIdx.length];
        int idx = 0;
        for (int i = 0; i < cmrfieldIdx.length; i++) {
            for (int j = 0; j < cmpfieldIdx[i].length; j++) {
                if (modifiedInfo[cmpfieldIdx[i][j]]) {
                    if(modifiedInfo[cmrfieldIdx[i]] && !JeusProperties.ALLOW_MODIFY_SHARED_CMP_CMR)
                        throw new JeusRuntimeException(3798);
                    temp[idx] = cmrfieldIdx[i];
                    idx++;
                    break;
                }
            }
        }
        if (idx == 0) return null;
        if (idx == cmrfieldIdx.length) return temp;
        else {
            int[] methods = new int[idx];
            System.arraycopy(temp, 0, methods, 0, idx);
            return methods;
        }
    }

    public boolean contains(int idx) {
        for (int i = 0; i < cmrfieldIdx.length; i++) {
            if (cmrfieldIdx[i] == idx) return true;
        }
        return false;
    }

    public int[] getSharedCMPFieldArray(int fieldIdx) {
        for (int i = 0; i < cmrfieldIdx.length; i++) {
            if (cmrfieldIdx[i] == fieldIdx) {
                return cmpfieldIdx[i];
            }
        }
        return null;
    }

	/**
	 * Reverse lookup that collects, in cmrfieldIdx order, every CMR field whose shared list holds
	 * modifiedIndex.
	 */
	public int[] getSharedCMRFieldArray(int modifiedIndex){
		int[] buf = new int[cmrfieldIdx.length];
		int num = 0;

		for (int i = 0; i < cmpfieldIdx.length; i++) {
			int[] tempidx = cmpfieldIdx[i];
			for (int j = 0; j < tempidx.length; j++) {
				if (tempidx[j] == modifiedIndex) {
					buf[num] = cmrfieldIdx[i] ;
					num ++;
					break;
				}
			}
		}

		if(num == 0)
			return null;

		if(buf.length > num){
			int[] arr = new int[num];
			System.arraycopy(buf, 0, arr,0, num); 
			return arr;
		}
		else
			return buf;
		
	}
}
