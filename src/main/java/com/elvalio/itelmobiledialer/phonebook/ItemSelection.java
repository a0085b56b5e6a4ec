package com.elvalio.itelmobiledialer.phonebook;

import java.util.ArrayList;

public final class ItemSelection{



        public ItemSelection()
        {
        }

        // the lock
        public final Object lock = new Object();

        // the data array indicates whether an item is checked or not
        public boolean[] checked;

        public boolean changed = false;

        public int index = 0;

        // number of entries of checked that are scanned
        public int size = 0;

        // returns i + 1 for every unchecked index that has a checked index after it
        public ArrayList<Integer> getCheckedPositions()
        {

            ArrayList<Integer> li = new ArrayList<>();

            boolean check = false;
            // Scans from size - 1 downward, so size must not exceed checked.length. Example:
            // {true,false,true,false} with size 4 gives [2]. Results come out in descending order.
            for (int i = size - 1; i >= 0; i--)
            {
                if (checked[i])
                    check = true;
                if (!checked[i] && check)
                    li.add(i + 1);
            }
            return li;
        }

    }
