/*
 * Keeps an EditText to a price with at most two decimals and a short integer part, and reports
 * each change as a two-decimal string. init sets the numeric-decimal input type and adds an
 * InputFilter that accepts, rejects or rewrites each edit before it lands. It also adds a
 * TextWatcher that pads the text for PriceEditTextListener and strips a leading zero. Only the
 * two-argument constructor calls init.
 */
package com.norlabex.weishuo.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText

class PriceEditText : EditText {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Stays null until setPriceEditTextListener is called, and changes go unreported until then.
     */
    private var mListener: PriceEditTextListener? = null

    fun setPriceEditTextListener(mListener: PriceEditTextListener) {
        this.mListener = mListener
    }

    interface PriceEditTextListener {
        fun onTextChanged(oldText: String, newText: String)
    }

    fun init() {
        inputType = (EditorInfo.TYPE_CLASS_NUMBER
                or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL)         //设置输入类型
        filters = arrayOf(object : InputFilter {

            // Returning null keeps the source, and "" replaces the range with nothing, which
            // refuses an insert but still lets a deletion through. Any other string replaces the
            // range.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int,
                                dend: Int): String? {
                //小数点
                val matchs = source == "."
                //判断第一个字符是否为小数点，是小数点，就补0 例：.99  0.99

                if (matchs) {
                    if (dest.toString().isEmpty()) {
                        return "0."
                    } else if (dstart == 0 && !dest.toString().contains(".")) {
                        if (dest.length <= 2) {
                            return "0."
                        }
                        return ""
                    } else if (dest.length - dstart <= 2) {
                        // Accepted when at most two characters follow the cursor, e.g. 1234 with
                        // the dot at position 2 gives 12.34.
                        return null
                    }
                    // A dot that would leave more than two decimals is refused.
                    return ""
                }


                //判断小数点后只能输入两位
                if (dest.toString().contains(".")) {
                    val index = dest.toString().indexOf(".")

                    // mlength counts the dot plus its decimals, so 12.34 gives 3 and the integer
                    // part has dest.length - mlength characters.
                    val mlength = dest.toString().substring(index).length
                    //光标在小数点后且已有两位小数时不能再输入
                    if (dstart > index && mlength >= 3) {
                        return ""
                    } else if (dstart <= index && source.isNotEmpty()) {     //小数点前不能超过4位
                        // Refused only once the integer part already exceeds four characters:
                        // 1234.5 still takes a digit before the dot, but 12345.6 does not.
                        if (dest.length - mlength > 4) {
                            return ""
                        }
                    } else if (dstart <= index) {
                        // A deletion at or before the dot in text over six characters has its
                        // range replaced by a dot, so deleting the dot of 1234.56 changes nothing.
                        if (source.isEmpty() && dest.length - 1 > 5) {//表示向前删除
                            return "."
                        }
                        return null//不限制
                    }
                    return null
                } else {
                    //例如 18 可以输入
                    if (dest.length > 4) {
                        return ""
                    }
                }
                return null
            }
        })
        addTextChangedListener(object : TextWatcher {
            // Pads to two decimals: empty gives 0.00, 12 gives 12.00, 12. gives 12.00 and 12.3
            // gives 12.30. The first argument is the unpadded text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var textString = s.toString()
                if (s.isEmpty()) {
                    textString += "0.00"
                } else if (s.contains(".")) {
                    val index = s.indexOf(".")
                    if (textString.length - 1 == index) {
                        textString += "00"
                    } else if (textString.length - 2 == index) {
                        textString += "0"
                    }

                }else{
                    textString += ".00"
                }
                if (mListener != null) {
                    mListener!!.onTextChanged(s.toString(), textString)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Drops one leading zero unless a dot follows it. The deletion re-runs this
                // watcher, so 007 becomes 7, while 0.5 stays.
                if (s.length > 1 && s.toString().startsWith("0") && !s.toString().startsWith(".", 1)) {
                    s.delete(0, 1)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }
        })


    }

}
