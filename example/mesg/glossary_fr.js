var glossary = {
  greeting: "salutation"
};
