package com.jl.example;

import com.jl.example.mapper.demo.DemoNoteMapper;
import com.jl.example.mapper.test.TestNoteMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NoteService {
    @Autowired
    private DemoNoteMapper demoNoteMapper;
    @Autowired
    private TestNoteMapper testNoteMapper;

    // One transaction over both databases: a blank text is written to both, then rolled back in both
    @Transactional
    public void save(String text) {
        Note note = new Note();
        note.text = text;
        demoNoteMapper.insert(note);
        testNoteMapper.insert(note);
        if (text.isBlank()) {
            throw new IllegalArgumentException("blank text refused: '" + text + "'");
        }
    }
}
