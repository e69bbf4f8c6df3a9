/*
 * An empty Fragment subclass with no behaviour of its own.
 */
package com.selnoren.making;

import androidx.fragment.app.Fragment;

public class Fragment_Expense_Master_bk extends Fragment {

}
