/*
 * Note mapper bound to the demo session factory by its package.
 */
package com.jl.example.mapper.demo;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jl.example.Note;

public interface DemoNoteMapper extends BaseMapper<Note> {
}
