/*
 * Note mapper bound to the test session factory by its package.
 */
package com.jl.example.mapper.test;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.jl.example.Note;

public interface TestNoteMapper extends BaseMapper<Note> {
}
