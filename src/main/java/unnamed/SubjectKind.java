package unnamed;

/** Subject kind of the import filter. */
public enum SubjectKind {
    kstSubject1, kstSubject2, kstSubject3, kstSubjectAuthorized
}
