package com.garrato.weight.util

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

class KamUtil {

    /**
     * <PRE>
     * 1. MethodName: writeFile
     * 2. ClassName : KamUtil
     * 3. Comment   : 텍스트 파일 내용 작성
     * </PRE>
     *
     * @param strPath String 파일경로
     * @param strText String 텍스트
     * @return Boolean
     */
    fun writeFile(
        strPath: String,
        strText: String
    ): Boolean {
        var b = false

        try {
            val fi = File(strPath)
            // FileOutputStream without append truncates an existing file.
            // Kotlin's toByteArray() encodes as UTF-8.
            FileOutputStream(fi).use { fos -> fos.write(strText.toByteArray()) }
            b = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return b
    }

    /**
     * <PRE>
     * 1. MethodName: readFile
     * 2. ClassName : KamUtil
     * 3. Comment   : 텍스트 파일 내용 반환
     * </PRE>
     *
     * @param strPath String 파일경로
     * @return String
     */
    fun readFile(strPath: String): String {

        var str = ""
        var read: String?
        try {
            val coding = getFileEncoding(strPath)
            val fis = FileInputStream(strPath)
            val isr = InputStreamReader(fis, coding)
            val bufReader = BufferedReader(isr)

            while (true) {
                read = bufReader.readLine()
                if (read == null) break
                str += read + "\n"
            }

            // Drops the "\n" added after the last line, so lines "a","b" give "a\nb". Every line
            // ending becomes "\n".
            if (str.length > 0) str = str.substring(0, str.length - 1)
            bufReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // On failure, the text read so far is returned. It is empty if opening failed.
        return str
    }

    /**
     * 파일 앞 두 바이트로 인코딩을 추정한다. 기본값은 UTF-8.
     *
     * @param path String 파일경로
     * @return String 인코딩 이름
     */
    private fun getFileEncoding(path: String): String {
        var char_set = "UTF-8"

        try {
            // 각 EncodeType별 읽어들이는 단위
            // UTF8 : index 0 , 1 은 239,187<BR>
            // EUC-KR : index 0,1 는 192,204 또는 176,168<BR>
            // UTF16 LE : 255,254 인데 , 사람이 볼 수 있는 char형이 아닌 byte형태로 읽어 보면 특이한 수 값이 나온다. 쉽게 생각해서 255,254 가지고
            // 이상한 사각형과 같은 글자가 된다고 보면 이해하기 쉬을 듯<BR>
            // UTF16 BE : 254,255 의 조합으로, LE의 반대 사각형 모양이 있는 글자로 초기화 된다고 보면 된다.
            val eucKrCode = intArrayOf(192, 204)
            val eucKrCode2 = intArrayOf(176, 168)
            val utf16LeCode = intArrayOf(255, 254)
            val utf16BeCode = intArrayOf(254, 255)
            val utf8Code = intArrayOf(239, 187)
            val utf8Code2 = intArrayOf(234, 176)

            var readedByteOne = 0
            var readedByteTwo = 0

            val fis = FileInputStream(path)
            // read() returns -1 at end of file, so a file under two bytes matches no pair and
            // keeps UTF-8.
            readedByteOne = fis.read()
            readedByteTwo = fis.read()
            if (readedByteOne == eucKrCode[0] && readedByteTwo == eucKrCode[1]) {
                char_set = "EUC-KR"
            } else if (readedByteOne == eucKrCode2[0] && readedByteTwo == eucKrCode2[1]) {
                char_set = "EUC-KR"
            } else if (readedByteOne == utf16LeCode[0] && readedByteTwo == utf16LeCode[1]) {
                char_set = "UTF-16LE"
            } else if (readedByteOne == utf16BeCode[0] && readedByteTwo == utf16BeCode[1]) {
                char_set = "UTF-16BE"
            } else if (readedByteOne == utf8Code[0] && readedByteTwo == utf8Code[1]) {
                char_set = "UTF-8"
            } else if (readedByteOne == utf8Code2[0] && readedByteTwo == utf8Code2[1]) {
                char_set = "UTF-8"
            }
            fis.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return char_set
    }

    /**
     * 퀵소트 (대소문자 무시 비교)
     * @param strArr
     */
    fun quick_sort(strArr: ArrayList<String>) {
        // An empty or one-element list is already sorted, which ends the recursion.
        if (strArr.size < 2)
            return
        val strArrA: ArrayList<String> = ArrayList()
        val strArrB: ArrayList<String> = ArrayList()
        val strArrC: ArrayList<String> = ArrayList()
        // The last element is the pivot. It is removed first so the loop never compares it with
        // itself, and it starts the middle group.
        val pivot = strArr[strArr.size - 1]
        strArrB.add(pivot)
        strArr.removeAt(strArr.size - 1)

        while (strArr.size > 0) {
            if (strArr[0].compareTo(pivot, ignoreCase = true) < 0) {
                strArrA.add(strArr[0])
            } else if (strArr[0] == pivot) {
                strArrB.add(strArr[0])
            } else {
                strArrC.add(strArr[0])
            }
            // Each pass consumes index 0, so strArr is empty after the loop and is then refilled
            // in place as A, B, C.
            strArr.removeAt(0)
        }
        quick_sort(strArrA)
        quick_sort(strArrC)

        for (i in strArrA.indices) {
            strArr.add(strArrA[i])
        }
        for (i in strArrB.indices) {
            strArr.add(strArrB[i])
        }
        for (i in strArrC.indices) {
            strArr.add(strArrC[i])
        }
    }

}
