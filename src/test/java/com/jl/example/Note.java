package com.jl.example;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

// One row of the table note, in demo and in test alike
public class Note {
    // AUTO: the plain SqlSessionFactoryBean sets no id generator
    @TableId(type = IdType.AUTO)
    public Long id;
    public String text;

    @Override
    public String toString() {
        return id + ":" + text;
    }
}
