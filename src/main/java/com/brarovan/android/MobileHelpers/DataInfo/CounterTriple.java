package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CounterTriple extends BaseDataInfo
{
    private Integer countOne = 0;

    public Integer getCountOne()
    {
        return countOne;
    }

    public CounterTriple()
    {
        countOne = 0;
        countTwo = 0;
        countThree = 0;
    }

    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add(getCountOne().toString());
        tokens.add(getCountTwo().toString());
        tokens.add(getCountThree().toString());

        return AppUtils.joinWithAmpersand(tokens);
    }


    public void setCountOne(Integer countOne)
    {
        this.countOne = countOne;
    }


    private Integer countTwo = 0;

    public Integer getCountTwo()
    {
        return countTwo;
    }

    public void setCountTwo(Integer countTwo)
    {
        this.countTwo = countTwo;
    }


    private Integer countThree = 0;

    public Integer getCountThree()
    {
        return countThree;
    }

    public void setCountThree(Integer countThree)
    {
        this.countThree = countThree;
    }

}
